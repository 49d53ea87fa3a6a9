/*
 * Finds dictionary words of one length that match a pattern in which '*' stands for any letter. It
 * reads a common word list and then an American or British list, chosen by usDictionary, and marks
 * words from the regional list with a trailing '*'. calc must run first, because it creates the
 * result list that getResult fills. Matches are kept in sorted order and capped at 50, with
 * tooManyMatches set once the cap is hit. Setting cancelled ends the scan early.
 */
import java.io.InputStream;
import java.util.Vector;

public final class WordDictionary extends SearchBase {
   /**
    * These tables are indexed by word length minus 3.
    */
   private static final int[] letterBase = new int[]{602, 2304, 4363, 6784, 8768, 8684, 7351, 5449, 3554, 2022};
   private static final int[] americanOffsets = new int[]{0, 9, 33, 60, 93, 165, 208, 214, 171, 103};
   private static final int[] britishOffsets = new int[]{0, 3, 15, 40, 58, 84, 165, 206, 176, 105};
   /**
    * This counts the records examined in both files, whether they matched or not.
    */
   public int wordsSearched = 0;
   public int wordLimit = 0;
   private Vector results = null;

   public final void calc() {
      this.results = new Vector();
      this.wordsSearched = 0;
      // Indexed by length - 3, so only lengths 3 to 12 have an entry; any other length throws
      // here.
      this.wordLimit = letterBase[this.length - 3];
      // For length 5, the limit is 4363 + 60 = 4423 with the American list and 4363 + 40 = 4403
      // with the British one.
      this.wordLimit += this.usDictionary?americanOffsets[this.length - 3]:britishOffsets[this.length - 3];
   }

   public final Vector getResult() {
      // A suffix of 0 means words from the common list get no mark.
      this.loadDictionaryFile(this.length, "dict/common", this.text, (char)0);
      this.loadDictionaryFile(this.length, this.usDictionary?"dict/american":"dict/british", this.text, '*');
      System.out.println("Loaded and searched " + this.length + " letter word dictionary.");
      return this.results;
   }

   private final void loadDictionaryFile(int wordLength, String dictPrefix, String pattern, char suffix) {
      InputStream is = null;

      try {
         byte[] buffer = pattern.getBytes();
         // each record is the word followed by one separator byte
         byte[] data = new byte[100 * (wordLength + 1)];
         int start = 0;

         // This skips leading wildcards, so matching starts at the first fixed letter. If the
         // pattern is all '*', start stays 0 and every record matches.
         for(int i = 0; i < buffer.length; ++i) {
            if(buffer[i] != '*') {
               start = i;
               break;
            }
         }

         // The resource name has the form "dict/common.5"; a missing file is skipped without
         // error.
         if((is = this.getClass().getResourceAsStream(dictPrefix + "." + wordLength)) != null) {
            nextBlock:
            while(!this.cancelled) {
               int bytesRead = is.read(data);
               if(bytesRead == -1) {
                  break;
               }

               // A stream may deliver fewer bytes than asked; the block is filled up so it holds
               // whole records.
               int more;
               while(bytesRead < data.length && (more = is.read(data, bytesRead, data.length - bytesRead)) > 0) {
                  bytesRead += more;
               }

               int pos = 0;

               while(pos < bytesRead) {
                  boolean matched = true;
                  int i = start;

                  // '*' in the pattern matches any letter; other letters compare case-insensitively
                  while(i < buffer.length) {
                     if(buffer[i] != '*') {
                        byte dataByte;
                        // Bytes up to 'Z' are shifted by 32, so 'A' (65) becomes 'a' (97); pattern
                        // letters therefore match only if they are lowercase.
                        if((dataByte = data[pos + i]) <= 'Z') {
                           dataByte = (byte)(dataByte + 32);
                        }

                        if(dataByte != buffer[i]) {
                           matched = false;
                           break;
                        }
                     }

                     ++i;
                  }

                  if(matched) {
                     int size;
                     // Hitting the cap does not end the read loop. Each later block is still read,
                     // but it is abandoned after its first record.
                     if((size = this.results.size()) >= 50) {
                        this.tooManyMatches = true;
                        continue nextBlock;
                     }

                     String entry = new String(data, pos, wordLength);
                     boolean inserted = false;
                     if(suffix > 0) {
                        entry = entry + suffix;
                     }

                     // keep the results sorted
                     for(i = 0; i < size; ++i) {
                        if(((String)this.results.elementAt(i)).compareTo(entry) > 0) {
                           this.results.insertElementAt(entry, i);
                           inserted = true;
                           break;
                        }
                     }

                     if(!inserted) {
                        this.results.addElement(entry);
                     }
                  }

                  ++this.wordsSearched;
                  if(this.cancelled || this.tooManyMatches) {
                     continue nextBlock;
                  }

                  // This steps over the word and its separator byte.
                  pos += wordLength + 1;
               }
            }
         }

         if(is != null) {
            is.close();
         }
      } catch (Exception e) {
         // Read errors are printed, and any results gathered so far are kept.
         System.out.println("WordDictionary.loadDictionaryFile(): " + e.toString());
      }
   }
}
