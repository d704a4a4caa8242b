package xml;

/** sprites read from xml: only the shared array, which release() drops*/
public class Sprite {
	public static Sprite[] mSpriteSynArray;
}
