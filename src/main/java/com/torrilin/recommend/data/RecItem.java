package com.torrilin.recommend.data;

import java.util.List;

/**
 * One recommended item as the server sends it; Gson fills the fields by their JSON names. type comes
 * as a numeric id (RecManager maps it), images are urls with the thumbnail first, date is a number.
 */
public class RecItem
{
    private String docId;
    private String title;
    private String url;
    private String videoUrl;
    private String shareUrl;
    private String category;
    private String subCategory;
    private List<String> tags;
    private String source;
    private RecItemType type;
    private List<String> images;
    private int likeNum;
    private int unlikeNum;
    private int shareNum;
    private int clickNum;
    private int commentNum;
    private long date;

    public String getDocId() {
        return docId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getSource() {
        return source;
    }

    public RecItemType getType() {
        return type;
    }

    public List<String> getImages() {
        return images;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getUnlikeNum() {
        return unlikeNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public int getClickNum() {
        return clickNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public long getDate() {
        return date;
    }
}
