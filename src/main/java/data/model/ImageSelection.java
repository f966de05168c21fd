package data.model;

import java.util.ArrayList;

/**
 * 描述：选取的图片
 *
 */
public abstract class ImageSelection {
    /**
     * pendingList：等待选择项 数据集合 ||  doneList：已选取的图片项 数据集合
     */
    public static ArrayList pendingList = new ArrayList<>(), doneList = new ArrayList<>();
}
