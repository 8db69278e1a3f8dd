/*
 * Builds a text drawing of a directory tree: getNode walks the file system into Directory and
 * LocalFile nodes, and paintNode writes them depth-first into the static builder sb. getTreePrint
 * resets sb at the start of each call and returns its contents. Directories show their child count
 * in brackets and files their last-modified time, and each line's prefix depends on whether each
 * ancestor was a last child.
 */
package jp.ralnovio.adf.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * ツリーユーティリティ
 */
public class TreeUtil {

	/**
	 * ツリー出力します
	 * 
	 * @param rootPath
	 *            ルートパス
	 * @return
	 */
	public final static String getTreePrint(String rootPath) {
		sb = new StringBuilder();
		// ツリーノードの作成
		Node root = getNode(new File(rootPath));
		// ツリー出力
		paint(root);
		String ret = sb.toString();
		return ret;
	}

	/**
	 * ツリーノードを取得します
	 * 
	 * @param folder
	 * @return
	 */
	private final static Node getNode(File folder) {
		Node node;
		if (folder.isDirectory()) {
			// ディレクトリの場合
			node = new Directory(folder.getName());
			List<Node> nodes = new ArrayList<Node>();
			File[] files = folder.listFiles();
			// listFiles gives null for an unreadable directory and an empty array for an empty
			// one; both leave children null, which prints as [0] with no child lines.
			if (files != null && files.length > 0) {
				// Children are ordered by plain String comparison of names, so ASCII uppercase
				// names sort before lowercase ones.
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						return a.getName().compareTo(b.getName());
					}
				});
				for (File file : files) {
					nodes.add(getNode(file));
				}
				((Directory) node).setChildren(nodes);
			}
		} else {
			// ファイルの場合
			node = new LocalFile(folder.getName(),
					DateTimeUtil.toString(new Date(folder.lastModified()), "yyyy/MM/dd HH:mm:ss.000"));
		}
		return node;
	}

	/**
	 * ツリーを出力します
	 * 
	 * @param root
	 */
	private final static void paint(Node root) {
		paintNode(root, new ArrayList<Boolean>());
	}

	/**
	 * ノードを書き込みます
	 * 
	 * @param root
	 * @param useSpaces
	 */
	private final static void paintNode(Node root, List<Boolean> useSpaces) {
		// Each flag in useSpaces stands for one depth, and true means the node on the path at that
		// depth is the last child. Only the deepest flag picks a branch (L or T), and earlier ones
		// pick blank or vertical-line filler. Example: flags [true, false] give SPACE then T, as
		// for a middle child under a parent that was itself a last child.
		for (int i = 0; i < useSpaces.size(); i++) {
			if (i == useSpaces.size() - 1) {
				sb.append(useSpaces.get(i) ? L : T);
			} else {
				sb.append(useSpaces.get(i) ? SPACE : PIPE);
			}
		}
		if (root != null) {
			sb.append(root.getPrint());
			if (root instanceof Directory) {
				Directory directory = (Directory) root;
				List<Node> children = directory.getChildren();
				if (children == null) {
					// 空のディレクトリは子を出力しない
					return;
				}
				for (int i = 0; i < children.size(); i++) {
					Node child = children.get(i);
					// The flag is pushed before recursing and popped after, so the list length
					// always equals the current depth and the root gets no prefix.
					useSpaces.add(i == children.size() - 1);
					paintNode(child, useSpaces);
					useSpaces.remove(useSpaces.size() - 1);
				}
			}
		}
	}

	/** ツリー書き込み用 */
	private static StringBuilder sb;

	/** ファイル出力用の名前・更新日付のセット */
	static class Node {
		private String name;
		private String date;

		Node(String name) {
			this.name = name;
		}

		Node(String name, String date) {
			this.name = name;
			this.date = date;
		}

		String getName() {
			return name;
		}

		String getPrint() {
			StringBuilder b = new StringBuilder(name);
			if (this instanceof Directory) {
				Directory childDirectory = (Directory) this;
				b.append(" [");
				b.append((childDirectory.getChildren() != null ? childDirectory.getChildren().size() : 0) + "]");
			} else {
				if (date != null && date.length() > 0) {
					b.append(" (");
					b.append(date);
					b.append(")");
				}
			}
			b.append("\n");
			return b.toString();
		}
	}

	/** ファイル用 */
	static class LocalFile extends Node {
		LocalFile(String name) {
			super(name);
		}

		LocalFile(String name, String date) {
			super(name, date);
		}
	}

	/** ディレクトリ用 */
	static class Directory extends Node {
		private List<Node> children;

		Directory(String name) {
			super(name);
		}

		List<Node> getChildren() {
			return children;
		}

		void setChildren(List<Node> children) {
			this.children = children;
		}
	}

	/** 罫線（途中の子） */
	private final static String T = "  \u251c-";
	/** 罫線（最後の子） */
	private final static String L = "  \u2514-";
	/** 罫線（縦線） */
	private final static String PIPE = "  | ";
	/** SPACE */
	private final static String SPACE = "    ";

	private final static String TAG = TreeUtil.class.getSimpleName();
}
