/*
 * Holds what a recommendation fetch asks for. Count, source document id and item type are set
 * directly, categories build up through addCategory, and the string getters hand out values ready
 * to put into a url.
 */
package com.torrilin.recommend.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * What a feed or related request asks for. Categories and tags go into the url comma-joined, each
 * URL-encoded (UTF-8); title and params are sent as "" here.
 */
public class RecParameter
{
    private int count;
    private String docId;
    private RecItemType recType;
    /**
     * Both lists start empty, so their joined string is "" when nothing has been added.
     */
    private List<String> categories = new ArrayList<String>();
    private List<String> tags = new ArrayList<String>();
    private String title = "";
    private String params = "";

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public RecItemType getRecType() {
        return recType;
    }

    public void setRecType(RecItemType recType) {
        this.recType = recType;
    }

    public void addCategory(String category) {
        categories.add(category);
    }

    public String getStringRecCategories() {
        return join(categories);
    }

    public String getStringRecTags() {
        return join(tags);
    }

    public String getTitle() {
        return title;
    }

    public String getParams() {
        return params;
    }

    /**
     * Each value is encoded before the comma is appended, so a comma inside a value becomes %2C
     * and cannot split it; for example ["a b","c,d"] gives "a+b,c%2Cd".
     */
    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String value : values) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch should not run;
            // it is rethrown unchecked so the getters need no throws clause.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
