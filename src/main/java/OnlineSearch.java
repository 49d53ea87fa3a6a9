import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Search that fetches matching lines from GameConfig.searchUrl.
 */
public final class OnlineSearch extends SearchBase {
	/**
	 * Result set
	 */
	private Vector fetchedLines = null;

	/**
	 * Flag indicating whether the fetch was a failure due to network error
	 */
	public boolean fetchFailed = false;

	public final void calc() {
		fetchedLines = new Vector();
	}

	/**
	 * Adds us=true for the US dictionary and appends text unencoded as p. A result of more than 50
	 * lines sets tooManyMatches and returns an empty list. On any failure fetchFailed is set and the
	 * previous fetchedLines is returned unchanged.
	 */
	public final Vector getResult() {
		fetchFailed = false;
		String url = GameConfig.searchUrl + "?";
		if (usDictionary) {
			url += "us=true&";
		}
		url += "p=" + text;

		try {
			fetchedLines = splitLines("\n", downloadText(url));
			if (fetchedLines.size() > 50) {
				tooManyMatches = true;
				fetchedLines = new Vector();
			}
		}
		catch (Exception e) {
			fetchFailed = true;
		}
		return fetchedLines;
	}

	/**
	 * Downloads as text
	 */
	private String downloadText(String url) throws Exception {
		// Bytes are decoded with the platform default encoding.
		byte[] data = downloadBytes(url);
		if (data == null) {
			return "";
		}
		return new String(data);
	}

	/**
	 * Gets bytes from the server
	 */
	private static byte[] downloadBytes(String url) throws IOException,
			SecurityException {
		// Every I/O or security failure is rethrown with the same user-facing message, so the
		// original detail is lost.
		byte[] result = null;
		System.out.println("Downloading " + url + " ...");
		HttpConnection connection = null;
		DataInputStream in = null;
		try {
			connection = (HttpConnection) Connector.open(url,
					Connector.READ, true);
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpConnection.HTTP_OK) {
				// Get Content-Len so we can create as large a buffer as needed
				int contentLen = (int) connection.getLength();
				System.out.println("Content-Length: " + contentLen);
				if (contentLen > 0) {
					in = connection.openDataInputStream();

					result = new byte[contentLen];
					in.readFully(result);
				}
				else // Unknown length
				{
					in = connection.openDataInputStream();
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					int read;
					while ((read = in.read()) != -1) {
						output.write(read);
					}
					result = output.toByteArray();
					output.close();
				}
			}
			else {
				throw new IOException(
						"Sorry, there was a problem connecting to the mobile network.\n\nPlease check your settings and try again.");
			}
		}
		catch (IOException ex) {
			throw new IOException(
					"Sorry, there was a problem connecting to the mobile network.\n\nPlease check your settings and try again.");
		}
		catch (SecurityException ex) {
			throw new SecurityException(
					"Sorry, there was a problem connecting to the mobile network.\n\nPlease check your settings and try again.");
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}

				if (connection != null) {
					connection.close();
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Splits a string into a tokenized vector with the specified delimiter
	 */
	private static Vector splitLines(String delimiter, String source) {
		// create output
		Vector output = new Vector();

		// split
		int count = source.trim().length();
		int size = 0;
		String res = source;
		// Empty pieces between delimiters are kept and a trailing empty remainder is dropped, e.g.
		// "a\n\nb" gives "a", "", "b". Whitespace-only input gives an empty list.
		while (count != 0) {
			if ((size = res.indexOf(delimiter)) >= 0) {
				// add element
				output.addElement(res.substring(0, size));
				res = res.substring(size + delimiter.length(), res.length());
				--count;
			}
			else {
				if (res.length() > 0) {
					output.addElement(res);
				}
				break;
			}
		}

		return output;
	}
}
