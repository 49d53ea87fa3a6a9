/**
 * Holds fixed pairs of menu labels and a helper that fills the first $0 placeholder in a string
 * with a parameter.
 */
public final class TextUtil
{
    /**
     * Index 0 is the sound-on or U.S. label and index 1 the sound-off or British one.
     */
    public static final String[] soundLabels = new String[] { "Sound: On", "Sound: Off" };
    public static final String[] dictionaryLabels = new String[] { "Dictionary: U.S. English", "Dictionary: British English" };
    
    public static String replacePlaceholder(String s, String parameter) 
    {
        return replaceToken(s, "$0", parameter);
    }
    
    /**
     * Only the first occurrence is replaced, and a null parameter just removes the token: Score $0
     * of $0 with 5 gives Score 5 of $0.
     */
    private static String replaceToken(String s, String symbol, String parameter)
    {
        int i;
        
        if ((i = s.indexOf(symbol)) >= 0)
        {
            StringBuffer tempString = new StringBuffer(s.substring(0, i));
            
            if (parameter != null)
                tempString.append(parameter);
            
            tempString.append(s.substring(i + symbol.length()));
            
            return tempString.toString();
        }
        
        // A string without the token is returned unchanged.
        return s;
    }
}
