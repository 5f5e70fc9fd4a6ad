package com.draveto.summer.control.imageselects.activity;

public class AlbumActivity {
}
