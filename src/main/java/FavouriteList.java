/*
 * Keeps favourite words in a Vector in insertion order. addItem appends a type marker, and the
 * getters strip or test that marker by index. Out-of-range indexes and empty entries are swallowed
 * by the catch blocks, so the getters return "" or false instead of throwing. serialize writes an
 * int count followed by each stored string, marker included, with writeUTF; deserialize reads the
 * same layout back and replaces the list.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Ordered favourite words where a trailing '$' marks a US word and a trailing '*' a UK word. Text
 * that already ends in either character reads as marked.
 */
public final class FavouriteList
{
	/**
	 * Entries are stored with their marker, exactly as serialize writes them.
	 */
	private Vector items;

	public FavouriteList()
	{
		this.items = new Vector();
	}

	public final void addItem(String text, int type)
	{
		// Type 1 appends '$' and type 2 appends '*'; any other type stores the text unchanged.
		// Example: addItem("cat", 1) stores "cat$".
		if (type == 1) text+= "$";
		else if (type == 2) text+= "*";

		this.items.addElement(text);
	}

	// items may carry a trailing '$' or '*' type marker, which is stripped here
	public final String getItem(int index)
	{
		String item = "";
		try
		{
			item = (String) this.items.elementAt(index);

			// An empty entry makes charAt(-1) throw; the catch then returns the "" that item
			// already holds.
			if (item.charAt(item.length() - 1) == '$' || item.charAt(item.length() - 1) == '*')
			{
				item = item.substring(0, item.length() - 1);
			}
		}
		catch (Exception e)
		{
		}

		return item;
	}

	public final boolean isUsWord(int index)
	{
		try
		{
			String item = (String) this.items.elementAt(index);

			// Only the last character is checked, so "cat$" is US and "cat" is neither US nor UK.
			if (item.charAt(item.length() - 1) == '$')
			{
				return true;
			}
		}
		catch (Exception e)
		{
		}

		return false;
	}

	public final boolean isUkWord(int index)
	{
		try
		{
			String item = (String) this.items.elementAt(index);

			if (item.charAt(item.length() - 1) == '*')
			{
				return true;
			}
		}
		catch (Exception e)
		{
		}

		return false;
	}

	// -------------------------------------------------------------------------

	public final int size()
	{
		return this.items.size();
	}

	// -------------------------------------------------------------------------

	public final boolean contains(String search)
	{
		String fav;

		// Case-insensitive; a trailing '$' or '*' is dropped from both sides before comparing.
		// search must be non-empty, and an empty stored item throws.
		for (int i = 0; i < this.items.size(); i++)
		{
			fav = (String) this.items.elementAt(i);

			if (fav.charAt(fav.length() - 1) == '$' || fav.charAt(fav.length() - 1) == '*')
			{
				fav = fav.substring(0, fav.length() - 1);
			}

			if (search.charAt(search.length() - 1) == '$' || search.charAt(search.length() - 1) == '*')
			{
				search = search.substring(0, search.length() - 1);
			}

			if (fav.toLowerCase().equals(search.toLowerCase()))
			{
				return true;
			}
		}

		return false;
	}

	// -------------------------------------------------------------------------

	public final void removeItem(int index)
	{
		try
		{
			// Removing an out-of-range index is silently ignored.
			this.items.removeElementAt(index);
		}
		catch (Exception ex)
		{
		}
	}

	// -------------------------------------------------------------------------

	public final byte[] serialize()
	{
		byte[] data = null;
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			// The count comes first so deserialize knows how many strings to read.
			dos.writeInt(this.items.size());
			for (int i = 0; i < this.items.size(); i++)
			{
				dos.writeUTF((String) this.items.elementAt(i));
			}

			data = bos.toByteArray();
		}
		catch (Exception ex)
		{
			// On any write failure the caller gets null instead of a partial array.
			data = null;
		}

		return data;
	}

	// -------------------------------------------------------------------------

	public final void deserialize(byte[] data)
	{
		try
		{
			// The list is replaced before reading, so a truncated array leaves only the entries
			// read before the failure.
			this.items = new Vector();
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			int count = dis.readInt();

			for (int i = 0; i < count; i++)
			{
				this.items.addElement(dis.readUTF());
			}
		}
		catch (Exception ex)
		{
		}
	}

	// -------------------------------------------------------------------------
}
