/*
 * Stores games and their move trees in two SQLite tables, and turns them into SGF text and back. A
 * game row holds the players, result, komi and the other root information. Each node row holds one
 * property of one node, keyed by game and per-game node number. open must run before any other
 * call, since every method goes through the shared mDb handle. Play adds nodes through addChild,
 * which numbers them from latestNode. gameToSGF reads all rows into maps and appendNodes writes
 * the tree. importSGFFile parses text into the same row shape inside one transaction.
 */
package org.calveLin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.IllegalCharsetNameException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.elriRia.R;

/**
 * The games and their move trees in SQLite. The nodes of a game are numbered per game, the root 0
 * with parent -1, and a new node gets the next free number, so children come in the order they
 * were stored and the first one is the main line. A node holds its SGF properties as rows of
 * (prop, prop_value): a list of points is one value joined by "][", each label of LB is a row of
 * its own, and the comment is the row C. Every node has at least one row; a node with nothing
 * else keeps an empty comment.
 */
public class GoDbAdapter {
	static final String DATABASE_NAME = "go";
	static final int DATABASE_VERSION = 1;
	static final String GAMES = "games";
	static final String NODES = "nodes";
	/**
	 * Root properties kept as columns of the game rather than as rows of the root node.
	 */
	static final List<String> GAME_INFO = Arrays.asList(
			"GM", "FF", "CA", "SZ", "KM", "HA", "PB", "PW", "RE", "DT", "GN", "ST");
	/**
	 * Properties whose values are points; their joined values are written back as several values.
	 */
	static final List<String> POINT_LISTS = Arrays.asList(
			"AB", "AW", "AE", "TB", "TW", "CR", "MA", "SL", "SQ", "TR", "DD", "VW", "AR", "LN");

	/**
	 * mDbHelper and mDb are null until open; close releases the helper's database.
	 */
	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Creates the schema the first time the database is opened.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Columns such as komi, handicap and result stay null until set, and the readers below
			// map null to a default.
			db.execSQL("CREATE TABLE games (_id INTEGER PRIMARY KEY AUTOINCREMENT, black TEXT, "
					+ "white TEXT, date TEXT, board_image BLOB, result TEXT, size INTEGER, komi TEXT, "
					+ "handicap INTEGER, variation_style TEXT, name TEXT)");
			// Each row is one property value of one node; parent_node repeats on every row of the
			// node, so any one row gives it.
			db.execSQL("CREATE TABLE nodes (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER, "
					+ "node INTEGER, parent_node INTEGER, prop TEXT, prop_value TEXT)");
			// Most queries filter by game and node, which this index serves.
			db.execSQL("CREATE INDEX nodes_game_node ON nodes (game_id, node)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public GoDbAdapter(Context ctx) {
		mCtx = ctx;
	}

	public void open() {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Turns query arguments into the strings that SQLite selection arguments take, e.g. args(5L,
	 * 0) gives {"5", "0"}.
	 */
	private static String[] args(Object... values) {
		String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++)
			strings[i] = String.valueOf(values[i]);
		return strings;
	}

	/**
	 * Adds one property row; the caller chooses the node number and must pass the same parent for
	 * every row of a node.
	 */
	private void insertRow(long game, int node, int parent, String prop, String value) {
		ContentValues values = new ContentValues();
		values.put("game_id", game);
		values.put("node", node);
		values.put("parent_node", parent);
		values.put("prop", prop);
		values.put("prop_value", value);
		mDb.insert(NODES, null, values);
	}

	/**
	 * Reads one column of one game; null when the game is missing or the column was never set.
	 */
	private String gameColumn(long game, String column) {
		Cursor c = mDb.query(GAMES, new String[] {column}, "_id = ?", args(game), null, null, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	private void updateGame(long game, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		mDb.update(GAMES, values, "_id = ?", args(game));
	}

	/**
	 * A new game dated today, with an empty root node.
	 */
	public long createGame(String black, String white, int boardSize) {
		ContentValues values = new ContentValues();
		values.put("black", black);
		values.put("white", white);
		values.put("size", boardSize);
		// Locale.US keeps the date digits ASCII whatever the device language.
		values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		// insert returns the new row id, which every other method takes as the game id.
		long game = mDb.insert(GAMES, null, values);
		// The placeholder comment gives the root its required row; the export leaves empty
		// comments out.
		insertRow(game, 0, -1, "C", "");
		return game;
	}

	public void updateResult(long game, String result) {
		updateGame(game, "result", result);
	}

	public void setKomi(long game, SGF.Real komi) {
		updateGame(game, "komi", komi.toString());
	}

	/**
	 * A game without komi, as an SGF file without KM, has none.
	 */
	public SGF.Real getKomi(long game) {
		String komi = gameColumn(game, "komi");
		// Stored komi is the text of SGF.Real, so it parses back exactly, e.g. "6.5" gives 13 half
		// points.
		return komi == null ? new SGF.Real(0) : SGF.Real.parseReal(komi);
	}

	public int getHandicap(long game) {
		String handicap = gameColumn(game, "handicap");
		return handicap == null ? 0 : Integer.parseInt(handicap);
	}

	/**
	 * Puts the handicap stones on the star points as AB of the root: the corners first, the sides
	 * in pairs from 6 stones on, and the centre for an odd number from 5 on.
	 */
	public void addHandicap(long game, int handicap, int boardSize) {
		// Star points are on the third line on 9x9 and the fourth elsewhere, mirrored on the far
		// side: on 19x19 low is 4, high 16 and middle 10.
		int low = boardSize == 9 ? 3 : 4;
		int high = boardSize + 1 - low;
		int middle = (boardSize + 1) / 2;
		int[][] points = {{high, low}, {low, high}, {high, high}, {low, low},
				{low, middle}, {high, middle}, {middle, low}, {middle, high}};
		// Side points are added only in pairs and only above 5 stones: 5 gives 4 + 0, 6 gives 4 +
		// 2, 7 gives 4 + 2, 9 gives 4 + 4; the centre below then makes up an odd count, e.g. 7 = 6
		// + 1. The table has eight points, so the scheme reaches 9 stones.
		int count = Math.min(handicap, 4) + (handicap > 5 ? (handicap - 4) / 2 * 2 : 0);
		List<String> stones = new ArrayList<String>();
		for (int i = 0; i < count; i++)
			stones.add(SGF.position(points[i][0], points[i][1]));
		if (handicap >= 5 && handicap % 2 == 1)
			stones.add(SGF.position(middle, middle));
		// All stones go into one root row, e.g. "pd][dp", which appendProperty writes back as
		// AB[pd][dp].
		insertRow(game, 0, -1, "AB", TextUtils.join("][", stones));
		updateGame(game, "handicap", String.valueOf(handicap));
	}

	public Cursor fetchGameInfo(long game) {
		Cursor c = mDb.query(GAMES, new String[] {"size", "black", "white"}, "_id = ?", args(game),
				null, null, null);
		// The cursor comes back positioned on the game's row; the caller closes it.
		c.moveToFirst();
		return c;
	}

	/**
	 * The newest game first. GameListViewBinder reads the result as column 5.
	 */
	public Cursor fetchAllGames() {
		// AUTOINCREMENT ids only grow, so descending id order puts the newest game first.
		return mDb.query(GAMES, new String[] {"_id", "black", "white", "date", "board_image", "result"},
				null, null, null, null, "_id DESC");
	}

	public boolean isGameUnfinished(long game) {
		return "Unfinished".equals(gameColumn(game, "result"));
	}

	/**
	 * getResult maps a null result to empty, so this also holds for a game that was never given
	 * one.
	 */
	public boolean hasNoResultSet(long game) {
		return getResult(game).equals("");
	}

	public String getResult(long game) {
		String result = gameColumn(game, "result");
		return result == null ? "" : result;
	}

	public int latestNode(long game) {
		// The highest node number in use; addChild adds one to it to number the next node.
		return (int) DatabaseUtils.longForQuery(mDb,
				"SELECT MAX(node) FROM nodes WHERE game_id = ?", args(game));
	}

	public int parentNode(long game, int node) {
		// Every row of a node carries the same parent, so the first row is enough.
		return (int) DatabaseUtils.longForQuery(mDb,
				"SELECT parent_node FROM nodes WHERE game_id = ? AND node = ? LIMIT 1", args(game, node));
	}

	/**
	 * Follows the lowest-numbered child at each step, which is the main line below the node, and
	 * returns the first node that has no children. Each cursor is closed before the next one is
	 * opened.
	 */
	public int lastNodeInVariation(long game, int node) {
		Cursor children = fetchChildrenNodeIds(game, node);
		while (children.moveToFirst()) {
			node = children.getInt(0);
			children.close();
			children = fetchChildrenNodeIds(game, node);
		}
		children.close();
		return node;
	}

	public Cursor fetchNode(long game, int node) {
		Cursor c = mDb.query(NODES, new String[] {"prop", "prop_value", "parent_node"},
				"game_id = ? AND node = ?", args(game, node), null, null, "_id");
		c.moveToFirst();
		return c;
	}

	public Cursor fetchMoveNode(long game, int node) {
		// Empty when the node has no B or W row, as for the root or a node with only setup.
		return mDb.query(NODES, new String[] {"prop_value", "parent_node"},
				"game_id = ? AND node = ? AND prop IN ('B', 'W')", args(game, node), null, null, null);
	}

	public Cursor fetchChildrenNodeIds(long game, int node) {
		// DISTINCT because a node has one row per property; ordering by node puts the main line
		// first.
		return mDb.rawQuery("SELECT DISTINCT node FROM nodes WHERE game_id = ? AND parent_node = ? "
				+ "ORDER BY node", args(game, node));
	}

	/**
	 * Children of parent that already hold a move at the point; a pass is stored with an empty
	 * value, so an empty point finds passes.
	 */
	public Cursor childrenMovesPlayedAtIntersection(long game, int parent, String point) {
		return mDb.query(NODES, new String[] {"node"},
				"game_id = ? AND parent_node = ? AND prop IN ('B', 'W') AND prop_value = ?",
				args(game, parent, point), null, null, "node");
	}

	public Cursor movesPlayedAtIntersection(long game, String point) {
		return mDb.query(NODES, new String[] {"node"},
				"game_id = ? AND prop IN ('B', 'W') AND prop_value = ?", args(game, point),
				null, null, "node");
	}

	/**
	 * Whether AB or AW of the node puts a stone on the point, alone or inside a range "xy:xy".
	 */
	public boolean containsSetupAtNode(long game, int node, String point) {
		Cursor c = mDb.query(NODES, new String[] {"prop_value"},
				"game_id = ? AND node = ? AND prop IN ('AB', 'AW')", args(game, node), null, null, null);
		// Coordinates are 1-based as SGF.getColumn gives them, e.g. "ee" is (5, 5).
		int x = SGF.getColumn(point), y = SGF.getRow(point);
		boolean found = false;
		while (!found && c.moveToNext()) {
			// One row may hold several points joined by "][".
			for (String entry : c.getString(0).split("\\]\\[")) {
				// Values too short to be a point, such as an empty one, are skipped.
				if (entry.length() < 2)
					continue;
				// For a range "dd:ff" the far corner is the text after the colon, "ff"; a single
				// point is its own far corner. With "dd:ff", the point "ee" lies within columns 4
				// to 6 and rows 4 to 6, so it is found.
				String last = entry.length() >= 5 ? entry.substring(3) : entry;
				found |= x >= SGF.getColumn(entry) && x <= SGF.getColumn(last)
						&& y >= SGF.getRow(entry) && y <= SGF.getRow(last);
			}
		}
		c.close();
		return found;
	}

	public int storeMove(long game, int node, int x, int y, int colour) {
		return addChild(game, node, colour, SGF.position(x, y));
	}

	public int passMove(long game, int node, int colour) {
		return addChild(game, node, colour, "");
	}

	private int addChild(long game, int parent, int colour, String point) {
		// The new node takes the number after the game's highest, so it sorts after its older
		// siblings: with only the root stored it becomes node 1.
		int node = latestNode(game) + 1;
		// Any colour other than GoBoardView.black is written as W.
		insertRow(game, node, parent, colour == GoBoardView.black ? "B" : "W", point);
		return node;
	}

	/**
	 * Removes the node and everything below it.
	 */
	public void deleteMove(long game, int node) {
		// Depth first: the subtree of each child is removed before this node's own rows.
		Cursor children = fetchChildrenNodeIds(game, node);
		while (children.moveToNext())
			deleteMove(game, children.getInt(0));
		children.close();
		mDb.delete(NODES, "game_id = ? AND node = ?", args(game, node));
	}

	public String getComment(long game, int node) {
		Cursor c = mDb.query(NODES, new String[] {"prop_value"},
				"game_id = ? AND node = ? AND prop = 'C'", args(game, node), null, null, null);
		// A node without a C row reads as an empty comment.
		String comment = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return comment;
	}

	/**
	 * An emptied comment keeps its row, so that a node is never left without one.
	 */
	public void setComment(long game, int node, String comment) {
		ContentValues values = new ContentValues();
		values.put("prop_value", comment);
		// update returns the number of changed rows; 0 means the node has no C row yet, so one is
		// inserted with the parent taken from the node's other rows.
		if (mDb.update(NODES, values, "game_id = ? AND node = ? AND prop = 'C'", args(game, node)) == 0)
			insertRow(game, node, parentNode(game, node), "C", comment);
	}

	/**
	 * colour is the side that resigned; the other side wins.
	 */
	public void resignGame(long game, int colour) {
		// Black resigning gives "W+R"; any other colour gives "B+R".
		updateResult(game, colour == GoBoardView.black ? "W+R" : "B+R");
	}

	/**
	 * The winner and the margin, or "0" for a draw, which comes as GoBoardView.empty.
	 */
	public void endGame(long game, int colour, String margin) {
		// For example, white with margin "3.5" gives "W+3.5".
		if (colour == GoBoardView.black)
			updateResult(game, "B+" + margin);
		else if (colour == GoBoardView.white)
			updateResult(game, "W+" + margin);
		else
			updateResult(game, "0");
	}

	public void storeTerritory(long game, int node, int parent, int colour, String points) {
		// An empty point list stores no row.
		if (!points.equals(""))
			insertRow(game, node, parent, colour == GoBoardView.black ? "TB" : "TW", points);
	}

	public String getVariationStyle(long game) {
		String style = gameColumn(game, "variation_style");
		return style == null ? "" : style;
	}

	public void setVariationStyle(long game, int style) {
		updateGame(game, "variation_style", String.valueOf(style));
	}

	public void setImage(long game, Bitmap image) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument does not change the result.
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues values = new ContentValues();
		values.put("board_image", png.toByteArray());
		mDb.update(GAMES, values, "_id = ?", args(game));
	}

	public boolean hasImage(long game) {
		// True only when the game exists and has a stored image.
		return DatabaseUtils.queryNumEntries(mDb, GAMES, "_id = ? AND board_image IS NOT NULL",
				args(game)) > 0;
	}

	public String getGameName(long game) {
		return gameColumn(game, "name");
	}

	public void deleteGame(long game) {
		// Node rows are tied to the game only by game_id, so they are deleted by it first.
		mDb.delete(NODES, "game_id = ?", args(game));
		mDb.delete(GAMES, "_id = ?", args(game));
	}

	/**
	 * Writes the game as an SGF file in the export folder on shared storage and tells by a toast
	 * whether the file was written.
	 */
	public void exportSGFFile(String filename, long game) {
		// A folder or file that can not be opened throws IOException, which switches the toast to
		// the failure text.
		File folder = new File(Environment.getExternalStorageDirectory(),
				ExportSGFFile.EXPORT_DIRECTORY_NAME);
		int message = R.string.toast_successful_sgf_export;
		try {
			// UTF-8 matches the CA[UTF-8] that appendGameInfo writes.
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, filename)), "UTF-8");
			out.write(gameToSGF(game));
			out.close();
		} catch (IOException e) {
			message = R.string.toast_can_not_create_file;
		}
		Toast toast = Toast.makeText(mCtx, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	String gameToSGF(long game) {
		// properties maps a node to its rows in stored order; children maps a parent to its child
		// nodes.
		Map<Integer, List<String[]>> properties = new HashMap<Integer, List<String[]>>();
		Map<Integer, List<Integer>> children = new HashMap<Integer, List<Integer>>();
		Cursor c = mDb.query(NODES, new String[] {"node", "parent_node", "prop", "prop_value"},
				"game_id = ?", args(game), null, null, "node, _id");
		while (c.moveToNext()) {
			int node = c.getInt(0);
			// The first row of a node registers it as a child of its parent; later rows only add
			// properties.
			if (!properties.containsKey(node)) {
				properties.put(node, new ArrayList<String[]>());
				if (!children.containsKey(c.getInt(1)))
					children.put(c.getInt(1), new ArrayList<Integer>());
				children.get(c.getInt(1)).add(node);
			}
			properties.get(node).add(new String[] {c.getString(2), c.getString(3)});
		}
		c.close();
		StringBuilder sgf = new StringBuilder("(");
		// Starts at the root, node 0, which createGame and the import both store.
		appendNodes(sgf, game, 0, properties, children);
		return sgf.append(")\n").toString();
	}

	/**
	 * Writes the node and its main line, and each variation in its own parentheses.
	 */
	private void appendNodes(StringBuilder sgf, long game, int node,
			Map<Integer, List<String[]>> properties, Map<Integer, List<Integer>> children) {
		// A chain of single children is walked in this loop and only branch points recurse, so a
		// long main line does not deepen the stack.
		while (true) {
			sgf.append(';');
			if (node == 0)
				appendGameInfo(sgf, game);
			List<String[]> rows = properties.get(node);
			for (int i = 0; i < rows.size(); i++) {
				String prop = rows.get(i)[0];
				List<String> values = new ArrayList<String>();
				values.add(rows.get(i)[1]);
				// Adjacent rows with the same property merge into one property with several
				// values, e.g. two LB rows become LB[aa:x][bb:y].
				while (i + 1 < rows.size() && rows.get(i + 1)[0].equals(prop))
					values.add(rows.get(++i)[1]);
				// The placeholder empty comment is not written; a real comment is.
				if (!(prop.equals("C") && values.get(0).equals("")))
					appendProperty(sgf, prop, values);
			}
			List<Integer> next = children.get(node);
			if (next == null)
				return;
			// One child continues the same sequence without parentheses.
			if (next.size() == 1) {
				node = next.get(0);
				continue;
			}
			// Two or more children each get their own parenthesised subtree, first child first,
			// e.g. (;B[dd]) and then (;B[pp]) on the next line.
			for (int child : next) {
				sgf.append("\n(");
				appendNodes(sgf, game, child, properties, children);
				sgf.append(')');
			}
			return;
		}
	}

	private void appendGameInfo(StringBuilder sgf, long game) {
		// Fixed values: format 4 and UTF-8, since exportSGFFile writes UTF-8.
		sgf.append("GM[1]FF[4]CA[UTF-8]");
		// props[i] names the SGF property for column i of the query below, so both lists must keep
		// the same order; variation_style comes out as ST.
		String[] props = {"SZ", "KM", "HA", "PB", "PW", "RE", "DT", "GN", "ST"};
		Cursor info = mDb.query(GAMES, new String[] {"size", "komi", "handicap", "black", "white",
				"result", "date", "name", "variation_style"}, "_id = ?", args(game), null, null, null);
		info.moveToFirst();
		for (int i = 0; i < props.length; i++) {
			String value = info.getString(i);
			// Null columns are left out, and so is a handicap of 0.
			if (value != null && !(props[i].equals("HA") && value.equals("0")))
				appendProperty(sgf, props[i], Arrays.asList(value));
		}
		info.close();
	}

	private static void appendProperty(StringBuilder sgf, String prop, List<String> values) {
		sgf.append(prop);
		for (String value : values) {
			// Point lists are written raw so that their "][" separators split them into values.
			// Other values escape backslash and ], e.g. a]b becomes a\]b.
			if (!POINT_LISTS.contains(prop))
				value = value.replace("\\", "\\\\").replace("]", "\\]");
			sgf.append('[').append(value).append(']');
		}
	}

	/**
	 * Stores the first game of an SGF file as a new game and returns its id. Notices go to the
	 * user through the task; a file that can not be read as a game throws, and nothing is stored.
	 */
	public long importSGFFile(Uri uri, ImportSGFFile task) throws IOException {
		InputStream in = mCtx.getContentResolver().openInputStream(uri);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads the whole stream into memory before decoding it.
		for (int n = in.read(buffer); n > 0; n = in.read(buffer))
			bytes.write(buffer, 0, n);
		in.close();
		// SGF's own default character set, until CA names another
		String text = new String(bytes.toByteArray(), "ISO-8859-1");
		// ISO-8859-1 maps each byte to one char, so the search for CA works whatever the real
		// encoding. The lookbehind keeps CA from matching the end of a longer name, and the first
		// match anywhere in the text counts.
		Matcher charset = Pattern.compile("(?<![A-Z])CA\\s*\\[([^\\]]*)\\]").matcher(text);
		if (charset.find()) {
			try {
				// The bytes are decoded again from the start; an unknown charset keeps the
				// ISO-8859-1 text and only shows a warning.
				text = new String(bytes.toByteArray(), charset.group(1).trim());
			} catch (UnsupportedEncodingException | IllegalCharsetNameException e) {
				task.displayToast(mCtx.getResources().getText(R.string.toast_encoding_not_supported));
			}
		}

		// info holds root game information, rows holds the other properties as {node, name,
		// value}, and parents holds the parent of each node, indexed by node number.
		Map<String, String> info = new HashMap<String, String>();
		List<Object[]> rows = new ArrayList<Object[]>();
		List<Integer> parents = new ArrayList<Integer>();
		// branches saves the current node at each ( so that ) can return to it for the next
		// variation.
		Stack<Integer> branches = new Stack<Integer>();
		// current is -1 before the first node, which makes -1 the root's parent.
		int current = -1, i = text.indexOf('('), length = text.length();
		boolean complete = false;
		if (i < 0)
			throw new IOException("no game tree");
		while (i < length && !complete) {
			char c = text.charAt(i);
			if (c == '(') {
				branches.push(current);
				i++;
			} else if (c == ')') {
				current = branches.pop();
				// The closing ) of the outermost tree ends parsing, so any later games in the file
				// are ignored.
				complete = branches.isEmpty();
				i++;
			} else if (c == ';') {
				// Nodes are numbered in the order they appear, so a later variation gets higher
				// numbers and the first child stays the main line. For
				// (;SZ[9];B[aa](;W[bb])(;W[cc])) the parents list ends as -1, 0, 1, 1.
				parents.add(current);
				current = parents.size() - 1;
				i++;
			} else if (Character.isWhitespace(c)) {
				i++;
			} else if (Character.isLetter(c) && current >= 0) {
				StringBuilder prop = new StringBuilder();
				// Lower-case letters are skipped and only capitals are kept, so AddBlack reads as
				// AB.
				for (; i < length && Character.isLetter(text.charAt(i)); i++) {
					if (Character.isUpperCase(text.charAt(i)))
						prop.append(text.charAt(i));
				}
				List<String> values = new ArrayList<String>();
				// Collects each bracketed value after the name; whitespace between values is
				// allowed.
				while (true) {
					while (i < length && Character.isWhitespace(text.charAt(i)))
						i++;
					if (i >= length || text.charAt(i) != '[')
						break;
					StringBuilder value = new StringBuilder();
					for (i++; i < length && text.charAt(i) != ']'; i++) {
						char v = text.charAt(i);
						// A backslash takes the next character literally, which is how ] and a
						// backslash appear inside a value.
						if (v == '\\' && i + 1 < length) {
							v = text.charAt(++i);
							// an escaped line break is a soft one, and is dropped
							if (v == '\r' || v == '\n') {
								if (v == '\r' && i + 1 < length && text.charAt(i + 1) == '\n')
									i++;
								continue;
							}
						}
						value.append(v);
					}
					// A value still open at the end of the text stops parsing, and the tree is
					// then reported as incomplete.
					if (i >= length)
						break;
					i++;
					values.add(value.toString());
				}
				if (i >= length)
					break;
				if (values.isEmpty())
					throw new IOException("property without value at " + i);
				String name = prop.toString();
				// Game information counts only on the root; on other nodes the same names are
				// stored as ordinary rows.
				if (current == 0 && GAME_INFO.contains(name)) {
					info.put(name, values.get(0).trim());
				} else if (name.equals("LB")) {
					for (String label : values)
						rows.add(new Object[] {current, name, label});
				} else {
					// Other properties keep all their values in one row, e.g. AB[aa][bb] is stored
					// as "aa][bb".
					rows.add(new Object[] {current, name, TextUtils.join("][", values)});
				}
			} else {
				throw new IOException("not SGF at " + i);
			}
		}
		// Reached when the text ends before the outermost ) closes.
		if (!complete) {
			task.displayToast(mCtx.getResources().getText(R.string.end_of_file_not_expected));
			throw new IOException("end of file not expected");
		}
		// A tree with no ; such as () holds no node to store.
		if (parents.isEmpty())
			throw new IOException("no node");
		// A newer format only shows a warning; the import goes on.
		if (info.containsKey("FF") && Integer.parseInt(info.get("FF")) > 4)
			task.displayToast(mCtx.getResources().getText(R.string.toast_SGF_version_not_supported));

		ContentValues values = new ContentValues();
		values.put("black", info.containsKey("PB") ? info.get("PB") : "");
		values.put("white", info.containsKey("PW") ? info.get("PW") : "");
		// Without SZ the board is 19x19.
		values.put("size", info.containsKey("SZ") ? Integer.parseInt(info.get("SZ")) : 19);
		if (info.containsKey("KM"))
			values.put("komi", SGF.Real.parseReal(info.get("KM")).toString());
		if (info.containsKey("HA"))
			values.put("handicap", Integer.parseInt(info.get("HA")));
		if (info.containsKey("ST"))
			values.put("variation_style", String.valueOf(Integer.parseInt(info.get("ST"))));
		// A missing key puts null, which stores SQL NULL, and the readers treat that as unset.
		values.put("result", info.get("RE"));
		values.put("date", info.get("DT"));
		values.put("name", info.get("GN"));
		// One transaction holds all inserts, so an exception before setTransactionSuccessful
		// leaves nothing stored.
		mDb.beginTransaction();
		try {
			long game = mDb.insert(GAMES, null, values);
			Set<Integer> nodesWithRows = new HashSet<Integer>();
			for (Object[] row : rows) {
				int node = (Integer) row[0];
				// Imported node numbers are the parser's indices, so node 0 is the root with
				// parent -1, as createGame makes it.
				insertRow(game, node, parents.get(node), (String) row[1], (String) row[2]);
				nodesWithRows.add(node);
			}
			// Nodes that had only game information or no properties get the placeholder comment,
			// so every node has a row and child queries find it.
			for (int node = 0; node < parents.size(); node++) {
				if (!nodesWithRows.contains(node))
					insertRow(game, node, parents.get(node), "C", "");
			}
			mDb.setTransactionSuccessful();
			return game;
		} finally {
			mDb.endTransaction();
		}
	}
}
