package com.lorvolin.mprepubreader.bookshop.search;

/******************************************************************************
 * 接口名: SearchShopView
 * 功能: 搜索店中店界面
 ******************************************************************************/
interface SearchShopView
{
}
