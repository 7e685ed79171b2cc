/**
 * Parses the game's text resource into static fields. GameCanvas.loadLines returns an array of
 * lines, and the code either stores selected lines whole or splits them on '|' into fixed-size
 * label arrays. loadStrings has to run before any field is read, because every field stays null
 * until then. Each split line in the returned array is overwritten as its pieces are consumed.
 */
public final class StringTable {

	public static String header;
	public static String[] menuLabels;
	public static String[] creditLines;
	public static String[] optionLabels;
	public static String message;
	public static String notice;
	public static String footer;
	public static String[] hintLabels;
	public static String[][] pageLabels;

	public static void loadStrings() {
		// Only entries 0, 1, 2, 4, 5, 19, 20 and 22 to 29 of the returned array are read.
		String[] v = GameCanvas.loadLines("/su", 30, 1219);
		header = v[0];
		StringTable.menuLabels = new String[7];
		// Each split loop cuts n-1 pieces before successive '|' characters and puts the remainder
		// into the last slot. For "A|B|C" into 3 slots, i=0 gives "A" and leaves "B|C", and i=1
		// gives "B" and leaves "C" for slot 2. With fewer than n-1 separators, indexOf returns -1
		// and substring throws StringIndexOutOfBoundsException; extra separators stay inside the
		// last slot.
		int i = 0;
		while (i < menuLabels.length-1) {
			int idx = v[1].indexOf("|");
			menuLabels[i] = v[1].substring(0, idx);
			v[1] = v[1].substring(idx + 1);
			i++;
		}
		menuLabels[i] = v[1];
		StringTable.optionLabels = new String[6];
		i = 0;
		while (i < optionLabels.length -1) {
			int idx = v[2].indexOf("|");
			optionLabels[i] = v[2].substring(0, idx);
			v[2] = v[2].substring(idx + 1);
			i++;
		}
		optionLabels[i] = v[2];
		// Entry 3 is skipped; the credits come from entry 4 in nine pieces.
		StringTable.creditLines = new String[9];
		i = 0;
		while (i < creditLines.length -1) {
			int idx = v[4].indexOf("|");
			creditLines[i] = v[4].substring(0, idx);
			v[4] = v[4].substring(idx + 1);
			i++;
		}
		creditLines[i] = v[4];
		footer = v[5];
		message = v[19];
		notice = v[20];
		StringTable.hintLabels = new String[7];
		i = 0;
		while (i < hintLabels.length -1) {
			int idx = v[22].indexOf("|");
			hintLabels[i] = v[22].substring(0, idx);
			v[22] = v[22].substring(idx + 1);
			i++;
		}
		hintLabels[i] = v[22];
		// Slots 2, 5 and 6 are overwritten with copies, so their parsed text is discarded. Slot 5
		// is assigned before slot 6, so both end up with slot 4's text.
		hintLabels[2] = hintLabels[1];
		hintLabels[5] = hintLabels[4];
		hintLabels[6] = hintLabels[5];
		// Jagged array: the seven pages hold 6, 6, 4, 5, 4, 4 and 4 labels, taken from entries 23
		// to 29 in order.
		StringTable.pageLabels = new String[7][];
		StringTable.pageLabels[0] = new String[6];
		i = 0;
		while (i < pageLabels[0].length -1) {
			int idx = v[23].indexOf("|");
			pageLabels[0][i] = v[23].substring(0, idx);
			v[23] = v[23].substring(idx + 1);
			i++;
		}
		pageLabels[0][i] = v[23];
		StringTable.pageLabels[1] = new String[6];
		i = 0;
		while (i < pageLabels[1].length -1) {
			int idx = v[24].indexOf("|");
			pageLabels[1][i] = v[24].substring(0, idx);
			v[24] = v[24].substring(idx + 1);
			i++;
		}
		pageLabels[1][i] = v[24];
		StringTable.pageLabels[2] = new String[4];
		i = 0;
		while (i < pageLabels[2].length -1) {
			int idx = v[25].indexOf("|");
			pageLabels[2][i] = v[25].substring(0, idx);
			v[25] = v[25].substring(idx + 1);
			i++;
		}
		pageLabels[2][i] = v[25];
		StringTable.pageLabels[3] = new String[5];
		i = 0;
		while (i < pageLabels[3].length -1) {
			int idx = v[26].indexOf("|");
			pageLabels[3][i] = v[26].substring(0, idx);
			v[26] = v[26].substring(idx + 1);
			i++;
		}
		pageLabels[3][i] = v[26];
		StringTable.pageLabels[4] = new String[4];
		i = 0;
		while (i < pageLabels[4].length-1) {
			int idx = v[27].indexOf("|");
			pageLabels[4][i] = v[27].substring(0, idx);
			v[27] = v[27].substring(idx + 1);
			i++;
		}
		pageLabels[4][i] = v[27];
		System.out.println(28);
		StringTable.pageLabels[5] = new String[4];
		i = 0;
		while (i < pageLabels[5].length-1) {
			int idx = v[28].indexOf("|");
			pageLabels[5][i] = v[28].substring(0, idx);
			v[28] = v[28].substring(idx + 1);
			i++;
		}
		pageLabels[5][i] = v[28];
		StringTable.pageLabels[6] = new String[4];
		i = 0;
		while (i < pageLabels[6].length-1) {
			int idx = v[29].indexOf("|");
			pageLabels[6][i] = v[29].substring(0, idx);
			v[29] = v[29].substring(idx + 1);
			i++;
		}
		pageLabels[6][i] = v[29];
	}
}
