/*
 * Serializable holder for a name, a line-visibility flag and a money string.
 */
package com.lorvolin.mprepubreader.book.pagerconfir;

import java.io.Serializable;

public class WonerMessage implements Serializable{
    public String wonerName;
    public boolean isShowLine;
    public String playMoney;
}
