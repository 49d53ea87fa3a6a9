import java.util.Vector;

public abstract class SearchBase
{
	public boolean usDictionary = true;
	public int length = 0;
	public String text = "";
	public boolean cancelled = false;
	public boolean tooManyMatches = false;

	/**
	 * Returns an object that represents the matches and can be used to generate
	 * the matches-screen.
	 */
	public abstract Vector getResult();

	/**
	 * Called after the search string has changed.
	 */
	public abstract void calc();

	/**
	 * Searches the US dictionary.
	 */
	public final void useUsDictionary()
	{
		this.usDictionary = true;
	}

	/**
	 * Searches the British dictionary.
	 */
	public final void useUkDictionary()
	{
		this.usDictionary = false;
	}

	/**
	 * Stops the running search. Sets the cancelled flag and clears the
	 * tooManyMatches flag.
	 */
	public final void cancel()
	{
		// cancelled is set here and cleared, with tooManyMatches, only by getResultVector.
		this.cancelled = true;
		this.tooManyMatches = false;
	}

	/**
	 * Clears the cancelled and tooManyMatches flags and fetches the result vector.
	 * 
	 * @return result vector.
	 */
	public final Vector getResultVector()
	{
		this.cancelled = false;
		this.tooManyMatches = false;

		return this.getResult();
	}

	/**
	 * Sets the current search string and notifies the engine.
	 * 
	 * @param search
	 *            new search string.
	 */
	public final void setSearch(String search)
	{
		// Sets the current search string.
		this.text = search;
		// search must not be null: length() would throw after text is already assigned, and calc
		// would not run.
		this.length = this.text.length();

		// Lets the engine react to the new string.
		this.calc();
	}
}
