/*
 * A process-wide registry of grid items, kept as a list without duplicates. Its constructor starts
 * a background thread that wakes every 50 ms and reads the list size.
 */
package com.galnovex.uap.um.control.image;

import java.util.LinkedList;

public class ImageSelectorJobEnginee {
	/**
	 * Created eagerly when the class loads, so the thread starts on first use of the class.
	 */
	private static ImageSelectorJobEnginee mInstance = null;
	static {
		mInstance = new ImageSelectorJobEnginee();
	}
	private  LinkedList<ImageSelectorItem> mItems = null;
	private  Thread job = null; 
	public ImageSelectorJobEnginee() {
		mItems = new LinkedList<ImageSelectorItem>();
		job = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(true) {
					
					int count = mItems.size();
					while(count-- > 0) {
						
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		job.start();
	}
	
	public static ImageSelectorJobEnginee instance() {
		return mInstance;
	}
	
	/**
	 * Uses equals for the duplicate check, which scans the whole list.
	 */
	public void register(ImageSelectorItem iItem) {
		if(!mItems.contains(iItem)) {
			mItems.add(iItem);
		}
	}
}
