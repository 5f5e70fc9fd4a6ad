package com.draveto.summer.control.scrollgroupview;

public class NoScrollViewPager {
}
