// 替身：代替侧滑菜单列表库（com.baoyz.swipemenulistview，无仓库可取）的菜单生成接口。
package com.baoyz.swipemenulistview;

/**
 * 每一行建菜单时调用，往 menu 里加菜单项。
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
