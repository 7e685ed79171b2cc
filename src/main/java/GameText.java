/**
 * The texts of play: the fifteen lines of "/su" that StringTable leaves unread.
 */
public final class GameText {

	public static String[] letters;
	public static String blank;
	public static String startLabel;
	public static String exitLabel;
	public static String scoreLabel;
	public static String bonusLabel;
	public static String totalLabel;
	public static String rankLabel;
	public static String rankHighText;
	public static String rankMidText;
	public static String rankLowText;
	public static String readyText;
	public static String stageStartSuffix;
	public static String stageWarnSuffix;
	public static String[] titleLines;

	public static void init() {
		// Of the lines read, only indices 3 and 21 are split on "|"; indices 6 to 18 are kept
		// whole and the rest go unused.
		String[] v = GameCanvas.loadLines("/su", 30, 1219);
		letters = split(v[3]);
		blank = v[6];
		startLabel = v[7];
		exitLabel = v[8];
		scoreLabel = v[9];
		bonusLabel = v[10];
		totalLabel = v[11];
		rankLabel = v[12];
		rankHighText = v[13];
		rankMidText = v[14];
		rankLowText = v[15];
		readyText = v[16];
		stageStartSuffix = v[17];
		stageWarnSuffix = v[18];
		titleLines = split(v[21]);
	}

	// Splits on every "|", so "A|B|C" gives A, B and C.
	private static String[] split(String line) {
		// n separators give n+1 parts, so count starts at 1; a line without "|" comes back as one
		// part, and "A||" gives A and two empty parts.
		int count = 1;
		for (int i = line.indexOf('|'); i >= 0; i = line.indexOf('|', i + 1)) {
			count++;
		}
		String[] parts = new String[count];
		// Each pass cuts the text before the first "|" and keeps the rest, so after count-1 cuts
		// line holds the final part.
		for (int i = 0; i < count - 1; i++) {
			int idx = line.indexOf('|');
			parts[i] = line.substring(0, idx);
			line = line.substring(idx + 1);
		}
		parts[count - 1] = line;
		return parts;
	}
}
