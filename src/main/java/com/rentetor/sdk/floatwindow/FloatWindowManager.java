/*
 * Shows a floating button over an Activity and a menu bar of entries beside it. show places the
 * button, and tapping it toggles the menu bar and swaps the button image. The button view posts
 * messages to this class's Handler. The Handler records which side the button sits on, or hides
 * the bar on a move message, and updateMenuLayout reads that side to place the bar. Entries are
 * kept in a list ordered by addMenu and copied into the bar only when the bar is first created, so
 * dismiss is what lets later list changes appear.
 */
package com.rentetor.sdk.floatwindow;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗管理器
 */

public class FloatWindowManager {

    //消息类型，进行不同的操作
    public static final int MESSAGE_MOVE = 1;
    /**
     * Accepted by the handler, but it triggers no action.
     */
    public static final int MESSAGE_ORIENTATION_CHANGE = 2;
    public static final int MESSAGE_TO_LEFT = 3;
    public static final int MESSAGE_TO_RIGHT = 4;

    /**
     * Side the button sits on; LEFT places the menu to the button's right, anything else anchors
     * it with RIGHT gravity.
     */
    private int currentOrientation = Gravity.LEFT;
    private Activity context;
    private List<FloatWindowMenuBean> menus;
    private FloatWindowView floatWindow;
    private FloatWindowMenuBar menuBar;
    private Handler handler;
    /**
     * Static, so it is shared by every manager; it only blocks the no-argument show.
     */
    public static boolean isHide = false;

    public FloatWindowManager(Activity context) {
        this.context = context;
        menus = new ArrayList<>();
        // Bound to the Looper of the thread that creates the manager; returning false lets
        // Handler.handleMessage also run, which does nothing by default.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case FloatWindowManager.MESSAGE_ORIENTATION_CHANGE:
                        break;
                    case FloatWindowManager.MESSAGE_TO_LEFT:
                        changeOrientation(Gravity.LEFT);
                        break;
                    case FloatWindowManager.MESSAGE_TO_RIGHT:
                        changeOrientation(Gravity.RIGHT);
                        break;
                    case FloatWindowManager.MESSAGE_MOVE:
                        hideMenuBar();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void createFloatWindow(int x, int y) {
        floatWindow = new FloatWindowView(context);
        floatWindow.setWidth(getPixelByDip(60));
        floatWindow.setHeight(getPixelByDip(60));
        floatWindow.setHandler(handler);
        floatWindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping toggles the bar: an open bar is closed, otherwise it is opened, each
                // time with the matching button image.
                if (null != menuBar && menuBar.isShowing()) {
                    floatWindow.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_window_in_foreign"));
                    hideMenuBar();
                } else {
                    floatWindow.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_window_foreign"));
                    showMenuBar();
                }
            }
        });
        // A new window always starts on the left, matching the LEFT gravity used to place it.
        currentOrientation = Gravity.LEFT;

        // point records the button's position, and updateMenuLayout reads it to place the menu.
        floatWindow.point.x = x;
        floatWindow.point.y = y;
        floatWindow.showAtLocation(getRootView(context), Gravity.TOP | Gravity.LEFT, x, y);
    }

    private void createMenuBar() {
        menuBar = new FloatWindowMenuBar(context);
        for (FloatWindowMenuBean menu : menus) {
            View.OnClickListener listener = menu.getOnclick();
            if (null != listener) {
                // Each listener is wrapped so the bar closes before the entry's action runs.
                // Entries added or replaced after this are not in the bar until dismiss clears it.
                menu.setOnclick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideMenuBar();
                        listener.onClick(v);
                    }
                });
            }
            menuBar.addMenu(menu);
        }
    }

    public void clearMenus() {
        if (null == menus) {
            return;
        }
        // Keeps only the last two entries. With five entries, index 0 is removed three times,
        // since i-- holds the loop at 0, which leaves the final two; lists of two or fewer stay
        // unchanged.
        if (menus.size() < 2) {
            return;
        }
        for (int i = 0; i < menus.size(); i++) {
            if (i < menus.size() - 2) {
                menus.remove(i--);
            }
        }
    }

    /**
     * 显示menu菜单
     */
    public void showMenuBar() {
        // The bar is built once from the current menus, and later calls only reposition and show
        // it. floatWindow must already exist, because the layout reads its position.
        if (null == menuBar) {
            createMenuBar();
        }
        updateMenuLayout();
    }

    /**
     * 更新menu菜单的位置
     */
    private void updateMenuLayout() {
        int x;
        int gravity;
        // Left side: x is the button's x plus its width, so the bar starts just past the button.
        // Right side: the bar uses RIGHT gravity with the button's width alone as x, ignoring
        // point.x.
        if (currentOrientation == Gravity.LEFT) {
            x = floatWindow.point.x + floatWindow.getWidth();
            menuBar.setBackgroundResource(ResourceUtil.getMipmapId(context,"ddl_background_selected"));
            gravity = Gravity.TOP|Gravity.LEFT;
        } else {
            x = floatWindow.getWidth();
            menuBar.setBackgroundResource(ResourceUtil.getMipmapId(context,"ddl_float_backgroun"));
            gravity = Gravity.TOP|Gravity.RIGHT;
        }
        menuBar.showAtLocation(getRootView(context), gravity, x, floatWindow.point.y);
    }

    /**
     * 隐藏menu
     */
    public void hideMenuBar() {
        // Does nothing if the bar was never built or is already closed; otherwise it also restores
        // the closed-state button image.
        if (null != menuBar && menuBar.isShowing()) {
            menuBar.dismiss();
            floatWindow.setBackgroundResource(ResourceUtil.getMipmapId(context,"ddl_float_window_in_foreign"));
        }
    }

    /**
     * 转向状态 左向 or 右向
     */
    private void changeOrientation(int gravity) {
        this.currentOrientation = gravity;
    }

    public void addMenu(String text, int icon,View.OnClickListener listener) {
        if (menus == null) {
            menus = new ArrayList<>();
        }
        // An entry with the same icon and text is added only once.
        for (FloatWindowMenuBean menu : menus){
            if(menu.getIconId() == icon && menu.getText().equals(text) ){
                return;
            }
        }
        String accountText = LanguageBean.getLanguage("usersys_account");
        String hideText = LanguageBean.getLanguage("usersys_hide");
        String bindText = LanguageBean.getLanguage("usersys_bind");

        FloatWindowMenuBean menu = new FloatWindowMenuBean();
        menu.setText(text);
        menu.setIconId(icon);
        menu.setOnclick(listener);

        // Account and bind entries go first, hide goes last, and any other text goes at index 1.
        // That index needs at least one entry already in the list, or add throws
        // IndexOutOfBoundsException. Example: adding account, then shop, then hide gives account,
        // shop, hide.
        if(text.equals(accountText) || text.equals(bindText)){
            menus.add(0,menu);
        }else if(text.equals(hideText)){
            menus.add(menus.size(),menu);
        }else {
            menus.add(1,menu);
        }
    }

    public void replaceMenu(int index,String text,int icon,View.OnClickListener listener){
        if (menus == null) {
            menus = new ArrayList<>();
        }
        // Returns without change if an identical entry exists anywhere, even at a different index.
        for (FloatWindowMenuBean menu : menus){
            if(menu.getIconId() == icon && menu.getText().equals(text) ){
                return;
            }
        }
        FloatWindowMenuBean menu = new FloatWindowMenuBean();
        menu.setText(text);
        menu.setIconId(icon);
        menu.setOnclick(listener);

        // index must be from 0 to size-1, or set throws IndexOutOfBoundsException; the new
        // listener is only wrapped to close the bar once the bar is rebuilt.
        menus.set(index,menu);
    }

    /**
     * 销毁FloatWindow实例
     */
    private void removeFloatWindow() {
        if (null != floatWindow) {
            floatWindow.dismiss();
            floatWindow = null;
        }
    }

    private void removeFloatMenu(){
        if(null != menuBar){
            menuBar.dismiss();
            menuBar = null;
        }
    }

    /**
     * 销毁FloatWindow实例和销毁FloatMenu实例
     */
    public void dismiss() {
        // Both references are nulled, so the next show builds a new button and the next tap builds
        // a new bar from the current menus.
        removeFloatWindow();
        removeFloatMenu();
    }

    public void show() {
        if(!isHide) {
            // Default spot is the left edge, 200 pixels down.
            show(0, 200);
        }
    }

    public void show(int x, int y) {
        if (null == floatWindow) {
            createFloatWindow(x, y);
        } else {
            // Re-showing an existing window uses the new x and y but leaves point unchanged, so
            // the menu is still placed from the stored point.
            if (!floatWindow.isShowing()) {
                floatWindow.showAtLocation(getRootView(context), Gravity.TOP | Gravity.LEFT, x, y);
            }
        }
    }

    /**
     * 将dip转换成像素
     */
    private int getPixelByDip(int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 60 dp at density 1.5 gives 90.5 and then 90; at density 2.0
        // it gives 120.
        return (int) (dpValue * scale + 0.5f);
    }

    private static View getRootView(Activity context) {
        // First child of the activity's content frame, the root of its set layout, used as the
        // parent view in showAtLocation.
        return ((ViewGroup) context.findViewById(android.R.id.content))
                .getChildAt(0);
    }
}
