/**
 * Packs four shorts, in argument order, into a new four-element array.
 */
public final class Quad
{
    public static short[] makeQuad(short a, short b, short c, short d)
    {
        short[] ret = new short[4];
        ret[0] = a;
        ret[1] = b;
        ret[2] = c;
        ret[3] = d;
        return ret;
    }
}
