package com.telnevan.newsclient.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 正文图片：已缓存的改为本地路径，未缓存的记下以便 DownloadWebImg 下载
 */
public class HtmlImgParser {
	private String content;
	private WebImgFiles webImgFiles;
	private List<String> imgUrls = new ArrayList<String>();

	public HtmlImgParser(Context context, String content) {
		this.content = content == null ? "" : content;
		webImgFiles = new WebImgFiles(context);
	}

	public String ResultContent() {
		try {
			Document doc = Jsoup.parseBodyFragment(content);
			for (Element e : doc.getElementsByTag("img")) {
				String src = e.attr("src");
				if (src.length() == 0)
					continue;
				String fileName = src.substring(src.lastIndexOf("/") + 1);
				if (webImgFiles.compare(fileName))
					e.attr("src", "file://" + webImgFiles.ImagePath(fileName));
				else if (!imgUrls.contains(src))
					imgUrls.add(src);
			}
			// parseBodyFragment wraps the fragment in a full document, so only the body's inner
			// HTML is returned.
			return doc.body().html();
		} catch (Exception ex) {
			ex.printStackTrace();
			// On any parse failure the original content comes back unchanged.
			return content;
		}
	}

	/** ResultContent 之后才有内容 */
	public List<String> getImgUrls() {
		return imgUrls;
	}
}
