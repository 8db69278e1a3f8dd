/*
 * Mirrors a web page and the same-site files it links to into a local directory, then reports the
 * page's Expires meta value if the top file's timestamp changed. getUrl builds a downloader and
 * calls fetch, which downloads each local path once and, for URLs ending in "/", ".html" or
 * ".css", rescans the saved text for links. Each link is resolved against the page URL, kept only
 * when it starts with mBaseUrl, mapped to a local path, and fetched recursively if that path stays
 * inside mBaseDir.
 */
package jp.ralnovio.adf.net.http;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

public class HttpWebPageDownloader {

	/**
	 * Group 1 of each pattern captures the link target; quotes are optional only inside CSS
	 * url(...), so stray quotes are stripped later in convertUrl.
	 */
	private static final String[] LINK_REGX = {
		"url\\([\"']?(.*?)[\"']?\\)",
		"src=[\"'](.*?)[\"']",
		"href=[\"'](.*?)[\"']",
	};
	private static final String EXPIRES_REGEX = "meta\\shttp-equiv=\"Expires\"\\scontent=\"(\\d+)\"";
	/**
	 * URL suffixes whose saved files are treated as pages or stylesheets and scanned for further
	 * links.
	 */
	private static final String[] RECURSIVE_TARGET = {
		"/", ".html", ".css",
	};
	
	private String mBaseUrl;
	private String mBaseDir;
	/**
	 * Local paths already handled by this downloader, shared across the whole recursion so pages
	 * that link to each other are fetched once.
	 */
	private List<String> finishedFileList = new ArrayList<>();
	
	public HttpWebPageDownloader(String filePath, String baseUrl) {
        mBaseDir = filePath;
        mBaseUrl = baseUrl;
	}

    /**
     * Returns null when the saved file's last-modified time is the same after fetching; otherwise
     * returns the Expires digits, or whatever extractRegexString yields when the meta tag is
     * absent.
     */
    public static String getUrl(String url, String deployFilePath) throws Exception {

        FileUtil.createNewDirectory(deployFilePath);
        String savedFile = deployFilePath + "/" + FileUtil.getFileName(url);
        if (savedFile.endsWith("/")) savedFile += "index.html";

        /*
         *  更新無しの場合、nullを返す
         */
        long previousChanged = 0;
        // previousChanged stays 0 when no file exists yet, so a first download normally counts as
        // changed.
        if (FileUtil.exists(savedFile)) previousChanged = new File(savedFile).lastModified();
        HttpWebPageDownloader downloader = new HttpWebPageDownloader(deployFilePath, getParentPath(url));
        downloader.fetch(url, savedFile, url);

        if (new File(savedFile).lastModified() != previousChanged) {
            // 更新あり
            return downloader.extractExpires(savedFile);

        } else {
            // 更新無し
            return null;
        }
    }
	
	private void fetch(String url, String savedFile, String referer) throws Exception {
		
		// The path is recorded before downloading, so a page linking back to itself does not
		// recurse again.
		if(finishedFileList.contains(savedFile)) return; // already finished.
		finishedFileList.add(savedFile);
		
		/*
		 *  1. 通信
		 */
		fetchFile(url, savedFile);
		
		/*
		 *  再帰
		 */
		if (! StringUtil.endsWithAny(url, RECURSIVE_TARGET)) return;
		for (String targetUrl : extractLink(url, savedFile)) {
            Logger.d("url: " + targetUrl);
			String path = getSavedPath(targetUrl, url, savedFile);
			if (!isInsideBaseDir(path)) {
                Logger.w("saving above mBaseDir is not allowed. path: " + path);
				continue;
			}
			fetch(targetUrl, path, url);
		}
	}

	private boolean isInsideBaseDir(String path) throws IOException {
		// The query is dropped because fetchFile saves the file without it.
		String target = path.contains("?") ? path.substring(0, path.lastIndexOf("?")) : path;
		String base = new File(mBaseDir).getCanonicalPath();
		String canonicalTarget = new File(target).getCanonicalPath();
		// Comparing against base plus a separator keeps a sibling such as "/data/site2" from
		// passing as inside "/data/site".
		String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
		return canonicalTarget.equals(base) || canonicalTarget.startsWith(basePrefix);
	}

	private String getSavedPath(String url, String pageUrl, String pageFile) {
		String path;
		final String parentUrl = getParentPath(pageUrl);
		
		if (url.startsWith(mBaseUrl)) {
			//  Host内・絶対
			path = mBaseDir + url.substring(mBaseUrl.length());
			
		} else if (parentUrl != null && parentUrl.startsWith(mBaseUrl)) {
			//  Host内・相対
			path = mBaseDir + parentUrl.substring(mBaseUrl.length()) + "/" + FileUtil.getFileName(url);
                
		} else {
			// Host外
            path = getParentPath(pageFile) + "/" + FileUtil.getFileName(url);
		}
		
		if (path.endsWith("/")) {
            path += "index.html";
        }

        // Each pass removes one "dir/../" pair, e.g. "/d/x/../y.css" becomes "/d/y.css"; the loop
        // stops when nothing more can be removed, such as a leading "../".
        while (path.contains("../")) {
            // 上位パスが存在するので削除
            String normalized = path.replaceAll("/[^/]*?/\\.\\./", "/");
            if (normalized.equals(path)) {
                break;
            }
            path = normalized;
        }
        while(path.contains("//")) {
            // ディレクトリ名が無いの削除
            path = path.replace("//", "/");
        }

		return path;
	}
	
	private String extractExpires(String savedFile) throws IOException {
		return StringUtil.extractRegexString(FileUtil.readTextFile(savedFile), EXPIRES_REGEX, 1);
	}
	
	private String convertUrl(String pageUrl, String value) {
        String parentPath = getParentPath(pageUrl);
        if (! value.startsWith("http")) {
            if (value.startsWith("./")) {
                value = parentPath + "/" + value.substring(2);
            } else if (value.startsWith("../")) {
                value = getParentPath(parentPath) + "/" + value.substring(2);
            } else if (value.startsWith("/")) {
                int hostEnd = pageUrl.indexOf('/', pageUrl.indexOf("//") + 2);
                value = (hostEnd < 0 ? pageUrl : pageUrl.substring(0, hostEnd)) + value;
            } else {
                value = parentPath + "/" + value;
            }
        }
		value = value.replaceAll("[\"']", "");
		return value;
	}

    private static String getParentPath(String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            return path;

        } else {
            final int index = path.lastIndexOf('/');
            if (index > 0) {
                path = path.substring(0, index);

            } else if (index == 0) {
                path = "/";

            } else {
                path = null;
            }
        }
        return path;
    }
	
	private List<String> extractLink(String url, String savedFile) throws IOException {
		String body = FileUtil.readTextFile(savedFile);
		List<String> result = new ArrayList<>();
		if(body != null) {
			for(String regx : LINK_REGX) extractUrl(body, regx, url, result);
		}
		return result;
	}
	
	private void extractUrl(String body, String regx, String originalUrl, List<String> result) {
		for (List<String> url : StringUtil.extractRegexString(body, regx, new int[]{1})) {
            if(StringUtil.isNullOrEmpty(url.get(0))) continue;
			String convertedUrl = convertUrl(originalUrl, url.get(0));
			if(!StringUtil.isNullOrEmpty(convertedUrl) && ! result.contains(convertedUrl)) {
				// Links outside mBaseUrl are logged and skipped, so recursion never leaves the
				// base site.
				if(convertedUrl.startsWith(mBaseUrl)){
					result.add(convertedUrl);
				} else {
                    Logger.w("Other than mBaseUrl is not allowed. " + convertedUrl);
				}
			}
		}
	}
	
	public void fetchFile(String url, String filePath) throws Exception {
		Logger.d("fetchFile: " + url + " to " + filePath);

        String savedFile = filePath.contains("?") ? filePath.substring(0, filePath.lastIndexOf("?")) : filePath;
        HttpHeaderProperties header = null;
        if (FileUtil.exists(savedFile)) {
            header = new HttpHeaderProperties();
            // The header value is the file's timestamp in epoch milliseconds as a decimal string.
            header.addProperty(HttpHeaderProperties.PropertyKey.IfModifiedSince, "" + new File(savedFile).lastModified());
        }
		HttpFileDownloader downloader = new HttpFileDownloader(url, null, header, savedFile, 0L, null, null);
        downloader.setRequireFileSizeFirst(false);
        downloader.setFileTimestamp(true);
		downloader.downloadSync();
		// A download error is rethrown, which ends the whole recursive fetch started by getUrl.
		if (downloader.getError() != null) {
            Logger.w(downloader.getError().toString());
			throw downloader.getError();
		}
	}
}
