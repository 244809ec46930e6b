package nornedex.portablespeckle;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Natural order: runs of digits compare by their numeric value and other runs as text, so
 * ".../2.jpg" comes before ".../10.jpg".
 */
public class AlphanumComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        int i = 0, j = 0;
        while (i < a.length() && j < b.length()) {
            String chunkA = a.substring(i, chunkEnd(a, i));
            String chunkB = b.substring(j, chunkEnd(b, j));
            i += chunkA.length();
            j += chunkB.length();

            int r;
            if (Character.isDigit(chunkA.charAt(0)) && Character.isDigit(chunkB.charAt(0)))
                r = new BigInteger(chunkA).compareTo(new BigInteger(chunkB));
            else
                r = chunkA.compareTo(chunkB);
            if (r != 0)
                return r;
        }
        // One string is a prefix of the other, in chunks: the shorter comes first.
        return (a.length() - i) - (b.length() - j);
    }

    /**
     * End of the run of digits, or of other characters, that starts at start.
     */
    private int chunkEnd(String s, int start) {
        boolean digit = Character.isDigit(s.charAt(start));
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digit)
            end++;
        return end;
    }
}
