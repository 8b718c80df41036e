package d;

/**
 * デバッグモードのフラグ
 */
public class d_2 {
	public static boolean d = false;
}
