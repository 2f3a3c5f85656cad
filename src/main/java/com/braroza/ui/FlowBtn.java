/*
 * Draws the floating button, counts pending messages across enabled menu items to toggle its
 * badge, and opens the FlowMenu it owns. Button and menu share position and gravity, and
 * MenuHelper's static counters link this badge to the per-item tips FlowMenu shows. On a first
 * show the menu is flashed open for a second. On a first click a welcome dialog comes before the
 * menu, and confirming or cancelling it opens the menu.
 */
package com.braroza.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.MenuHelper;

/**
 * 悬浮球.
 *
 */
public class FlowBtn extends FlowView {
    public FlowMenu mMenu;
    /** 消息条数. */
    private int totalCount;

    public FlowBtn(int x, int y, int gravity) {
        super(x, y, gravity);
        // The menu starts at the same position and gravity and gets this button so it can show it
        // again when it closes.
        mMenu = new FlowMenu(x, y, gravity, this);
    }

    /**
     * 判断消息掩码是否包含当前item.
     *
     * @param mask 消息标识
     * @return 是否包含
     */
    private boolean containItem(int mask) {
        // Every bit of mask must be set. Example: menuItems 0b0110 with mask 0b0010 gives true,
        // with mask 0b1001 false.
        return (GlobalData.menuItems & mask) == mask;
    }

    public void updateMsgTip() {
        //更新消息提示
        View tipView = mView.findViewById(R.id.msg_tip);

        // Recomputed from zero on each call; only whether the total is above zero matters, since
        // the badge is just shown or hidden.
        totalCount = 0;
        //统计各菜单项的消息条数
        if (containItem(GlobalData.MENU_FAQ)) {
            totalCount += MenuHelper.faqMsgCount;
        }

        if (containItem(GlobalData.MENU_BBS)) {
            totalCount += MenuHelper.bbsMsgCount;
        }

        /**充值和福利的消息需要动态设置*/
        boolean rechargeTag = BraroZaData.getBooleanValue("flowMenu_recharge");

        /*有充值入口(配置开关开启)且充值入口没点过，则提示条数加1*/
        if (containItem(GlobalData.MENU_RECHARGE) && !rechargeTag) {
            // While flowMenu_recharge is unset, each call adds one to the shared recharge count
            // that FlowMenu reads to show that row's tip.
            MenuHelper.rechargeMsgCount++;
            totalCount++;
        }

        // Welfare counts only for status 0 with a positive coin amount, the same condition
        // FlowMenu.updateBenefit uses to show its row.
        boolean isVisitor =  BraroZaData.getStatus() == 0 && BraroZaData.getCoinAmount() > 0;
        boolean welfareTag = BraroZaData.getBooleanValue("flowMenu_welfare");

        /*有福利入口(配置开关开启)，且福利入口没点过，则提示条数加1*/
        if (isVisitor && containItem(GlobalData.MENU_WELFARE) && !welfareTag) {
            MenuHelper.welfareMsgCount++;
            totalCount++;
        }

        if (totalCount > 0) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

    }

    @Override
    public void show(final Activity ac) {
        super.show(ac);
        updateMsgTip();

        // When getIsFirst reports true for flowBtn_show, the button is swapped for the menu after
        // one second; displayMenu later calls show again, which rereads this flag.
        boolean isFirst = BraroZaData.getIsFirst("flowBtn_show");
        if (isFirst) {
            mView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    hide();
                    displayMenu(ac);
                }
            }, 1000);
        }
    }

    @Override
    public void setGravity(int x, int y, int gravity) {
        super.setGravity(x, y, gravity);
        // Keeps the menu aligned with the button.
        mMenu.setGravity(x, y, gravity);
    }

    private void displayMenu(final Activity ac) {
        /**显示完菜单后，再隐藏菜单并显示悬浮按钮*/
        mMenu.show(ac);

        mView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mMenu.hide();
                show(ac);
            }
        }, 1000);
    }

    @Override
    public View getView(final Activity ac) {
        mView = LayoutInflater.from(ac)
                .inflate(R.layout.braroza_float_btn, null);

        // 点击菜单图标的响应
        View btn = mView.findViewById(R.id.msg_btn);
        // Taps within 200 ms of the last accepted tap are dropped before the click is reported.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (BaseUi.isTooFast()) {
                    return;
                }
                
                String curPage =FlowBtn.this.getClass().getName();
                BraroZaApi.getInstance().reportAction(1.0F, curPage, "click_flowbtn", 0);

                boolean isFirst = BraroZaData.getIsFirst("flowBtn_click");
                if (isFirst) {
                    showWelcomeDialog(ac);
                } else {
                    showFlowMenu(ac);
                }
            }
        });

        // 监听返回键按钮，隐藏悬浮按钮.
        mView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // Hides the button on back release but returns false, so the key event is not
                    // consumed.
                    hide();
                }
                return false;
            }
        });

        return mView;
    }

    /**
     * 显示欢迎dialog
     * @param ac
     */
    private void showWelcomeDialog(final Activity ac) {
        String curPage =FlowBtn.this.getClass().getName();
        BraroZaApi.getInstance().reportAction(1.0F, curPage, "showWelcomeDialog", 0);

        String title = BraroZaApi.getResources().getString(R.string.flowbtn_dialog_title);
        String msg = BraroZaApi.getResources().getString(R.string.flowbtn_dialog_msg);

        // Because cancelling is forwarded to the listener, both the confirm button and a back-key
        // cancel open the menu.
        BaseUi.getInstance(ac).showDialog(title, msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showFlowMenu(ac);
            }
        });
    }

    /**
     * 显示悬浮窗菜单.
     */
    private void showFlowMenu(Activity ac) {
        // 显示菜单
        mMenu.show(ac);
        // 隐藏悬浮按钮
        hide();
    }

    /**
     * 隐藏菜单和悬浮球.
     */
    public void hideAll() {
        hide();
        mMenu.hide();
    }
}
