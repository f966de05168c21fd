/*
 * Describes one table-of-contents entry: its nesting level, title, source path, a source number
 * and whether it is selected.
 */
package com.lorvolin.mprepubreader.entity;

import java.io.Serializable;

public class SectionInfoEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public int level;
    public String title;
    public String src;
    public int source;
    public boolean isSelect;
}
