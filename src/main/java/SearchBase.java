import java.util.Vector;

public abstract class SearchBase
{
	public boolean active = true;
	public int length = 0;
	public String text = "";
	public boolean found = false;
	public boolean ready = false;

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
	 * Activates the engine.
	 */
	public final void activate()
	{
		this.active = true;
	}

	/**
	 * Deactivates the engine.
	 */
	public final void deactivate()
	{
		this.active = false;
	}

	/**
	 * Requests a new search cycle. Sets the found flag and clears the ready
	 * flag.
	 */
	public final void requestNewScan()
	{
		// found is set here and cleared, with ready, only by getResultVector.
		this.found = true;
		this.ready = false;
	}

	/**
	 * Clears the found and ready flags and fetches the result vector.
	 * 
	 * @return result vector.
	 */
	public final Vector getResultVector()
	{
		this.found = false;
		this.ready = false;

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
