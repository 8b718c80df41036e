/*
 * A process-wide flag that stays false until set; ConsoleTest expects it to follow the debug
 * page's DEBUG parameter.
 */
package d;

/**
 * デバッグモードのフラグ
 */
public class DebugMode {
	public static boolean enabled = false;
}
