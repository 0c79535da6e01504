/*
 * A Serializable story holder with getters only, apart from setDuration, which lets callers
 * replace the duration after creation.
 */
package com.lorbelia.riva.HOME.Model;

import java.io.Serializable;
import java.util.ArrayList;

/** One story of a timeline group: an image or a video, how long it shows, and its products. */
public class TimeLineModel implements Serializable {
    private String media_type;
    private String image;
    private String media_file;
    private int video_time_period;
    /**
     * Nullable, unlike the primitive video_time_period, which reads 0 when it was never set.
     */
    private Integer duration;
    /**
     * Starts as an empty list, so a story built with no products still returns a list.
     */
    private ArrayList<TimeLineProduct> products = new ArrayList<>();

    public String getMedia_type() { return media_type; }
    public String getImage() { return image; }
    public String getMedia_file() { return media_file; }
    public int getVideo_time_period() { return video_time_period; }
    public Integer getDuration() { return duration; }
    public void setDuration(Integer duration) { this.duration = duration; }
    public ArrayList<TimeLineProduct> getProducts() { return products; }
}
