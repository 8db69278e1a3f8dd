// Stand-in for the PDF SDK's com.foxit.sdk.pdf.TextSearch: finds a pattern (ignoring case) in the
// text runs read from the pages' content streams; a match's rectangle is estimated from the run's
// position and font size (PDF user space).
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.PauseCallback;
import com.foxit.sdk.common.fxcrt.RectF;
import com.foxit.sdk.common.fxcrt.RectFArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TextSearch {

    private final PDFDoc doc;
    private String pattern;
    private int startPage = 0;
    private int endPage = -1;
    private int page;
    private int run;
    private int from;
    private int matchPage = -1;
    private RectF matchRect;

    /**
     * The pause callback is not kept or used here.
     */
    public TextSearch(PDFDoc doc, PauseCallback pause) throws PDFException {
        if (doc == null || doc.reader == null) {
            throw new PDFException(PDFDoc.e_ErrHandle);
        }
        this.doc = doc;
    }

    public boolean setPattern(String keyword) throws PDFException {
        if (keyword == null || keyword.isEmpty()) {
            return false;
        }
        pattern = keyword.toLowerCase(Locale.ROOT);
        reset();
        return true;
    }

    public boolean setStartPage(int pageIndex) throws PDFException {
        startPage = pageIndex;
        reset();
        return true;
    }

    public boolean setEndPage(int pageIndex) throws PDFException {
        endPage = pageIndex;
        return true;
    }

    private void reset() {
        page = startPage;
        run = 0;
        from = 0;
    }

    public boolean findNext() throws PDFException {
        if (pattern == null) {
            return false;
        }
        List<SimplePdfReader.PageInfo> pages = doc.reader.pages;
        int last = endPage < 0 ? pages.size() - 1 : Math.min(endPage, pages.size() - 1);
        while (page <= last) {
            List<SimplePdfReader.TextRun> runs = pages.get(page).runs;
            while (run < runs.size()) {
                SimplePdfReader.TextRun r = runs.get(run);
                // Each text run is searched on its own, so a match split over two runs is not
                // found, unlike the SDK, which searches the page's text as a whole.
                int idx = r.text.toLowerCase(Locale.ROOT).indexOf(pattern, from);
                if (idx >= 0) {
                    // The rectangle is estimated, taking every character as half the font size
                    // wide; the SDK gives the matched glyphs' real rectangles.
                    float charWidth = r.size * 0.5f;
                    float left = r.x + idx * charWidth;
                    matchRect = new RectF(left, r.y - r.size * 0.2f, left + pattern.length() * charWidth, r.y + r.size * 0.8f);
                    matchPage = page;
                    from = idx + pattern.length();
                    return true;
                }
                run++;
                from = 0;
            }
            page++;
            run = 0;
        }
        return false;
    }

    public int getMatchPageIndex() {
        return matchPage;
    }

    public RectFArray getMatchRects() {
        List<RectF> list = matchRect == null ? new ArrayList<RectF>() : Collections.singletonList(matchRect);
        return new RectFArray(list);
    }

    public void delete() {
    }
}
