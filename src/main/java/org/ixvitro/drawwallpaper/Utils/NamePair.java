/*
 * Two public mutable strings, each null until assigned.
 */
package org.ixvitro.drawwallpaper.Utils;

/**
 * 一对字符串：first是卡片图片的地址，second是大图的地址
 */
public final class NamePair
{
    public String first;
    public String second;
}
