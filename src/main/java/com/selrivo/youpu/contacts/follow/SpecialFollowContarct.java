/*
 * Declares the view and presenter contracts for the special-follow list. The presenter pushes a
 * first page, appended pages and a load-finished signal to the view.
 */
package com.selrivo.youpu.contacts.follow;

import com.galnovex.chaoke.base.esn.base.BaseIPresenter;
import com.galnovex.chaoke.base.esn.base.BaseIView;
import com.galnovex.chaoke.base.esn.data.UserData;

import java.util.List;

public class SpecialFollowContarct {

	interface ViewContract extends BaseIView<PresenterContract> {

		/**
		 * page is the 1-based page just requested, and it is reported even when that page came
		 * back empty.
		 */
		public void onLoadFinished(int page);

		/**
		 *
		 * @param list
		 *            有值的情况下显示首页数据，无值的情况下显示empty view
		 */
		public void showFirstPage(List<UserData> list);

		/**
		 * 显示下一页数据
		 *
		 * @param list
		 */
		public void appendPage(List<UserData> list);

	}

	interface PresenterContract extends BaseIPresenter {

	}

}
