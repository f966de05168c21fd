/*
 * Holds one image bucket's title, its item list and its index, which starts at 0.
 */
package data.model;

import java.util.List;

/**
 * 描述：选取的图片 bucket
 */
public final class ImageBucket {
    /**
     * title：该bucket的标题 || index：第几个
     */
    public String title;
    public List items;
    public int index = 0;
}
