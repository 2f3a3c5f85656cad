/*
 * Builds the floating menu's rows from a table of per-flag icons and labels, keeps the flags
 * enabled in GlobalData.menuItems, and orders them by side. Each row is tagged with its flag. One
 * shared click listener reads the tag, opens the matching BraroZaApi page and clears that item's
 * count, then reports the click, hides the menu and shows the owning FlowBtn again. viewMap keeps
 * the built rows so updateMsgTip can toggle each row's badge from MenuHelper's static counts,
 * which FlowBtn also feeds. Visitors tapping achievements or ranking get a bind-account prompt
 * instead.
 */
package com.braroza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.data.BraroZaData;
import com.braroza.data.NoticeHelper;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.BraroZaUtil;
import com.braroza.openapi.MenuHelper;
import com.braroza.utils.SystemUtils;
import com.braroza.utils.net.AbsResponseListener;

import org.json.JSONObject;

public class FlowMenu extends FlowView {

    /**
     * Set in getView and used by hide and the click handlers; hide returns early while mView is
     * still null.
     */
    private Activity mActivity;
    private FlowBtn mFlowBtn;

    /**
     * Maps each menu flag to {drawable id, string id}. SparseArray keeps its keys in ascending
     * order, so keyAt walks flags numerically whatever the append order.
     */
    @SuppressLint("UseSparseArrays")
    private SparseArray<Integer[]> itemMap;
    /**
     * Rows actually built, keyed by flag; items left out of GlobalData.menuItems have no entry, so
     * badge updates skip them.
     */
    private SparseArray<View> viewMap;
    /**
     * Sequence number sent with each reported click, starting at 1.
     */
    private int actionNo = 1;


    public FlowMenu(int x, int y, int gravity, FlowBtn btn) {
        super(x, y, gravity);
        mFlowBtn = btn;
        initData();
    }

    /**
     * 初始化菜单项的图标和文案.
     */
    @SuppressLint("UseSparseArrays")
    private void initData() {
        viewMap = new SparseArray<View>();

        itemMap = new SparseArray<Integer[]>();

        // 平台家园
        Integer[] bbs = {
                R.drawable.braroza_flowmenu_ic_bbs,
                R.string.flowmenu_text_bbs
        };
        itemMap.append(GlobalData.MENU_BBS, bbs);
        // 充值记录
        Integer[] recharge = {
                R.drawable.braroza_flowmenu_ic_recharge,
                R.string.flowmenu_text_recharge
        };
        itemMap.append(GlobalData.MENU_RECHARGE, recharge);
        // FAQ and feedback
        Integer[] faq = {
                R.drawable.braroza_flowmenu_ic_faq,
                R.string.flowmenu_text_faq
        };
        itemMap.append(GlobalData.MENU_FAQ, faq);

        // 账号信息
        Integer[] account = {
                R.drawable.braroza_flowmenu_ic_account,
                R.string.flowmenu_text_account
        };
        itemMap.append(GlobalData.MENU_ACCOUNT, account);

        // 福利
        Integer[] welfare = {
                R.drawable.braroza_flowmenu_ic_welfare,
                R.string.flowmenu_text_welfare
        };
        itemMap.append(GlobalData.MENU_WELFARE, welfare);

        // 成就
        Integer[] ach = {
                R.drawable.braroza_flowmenu_ic_ach,
                R.string.flowmenu_text_ach
        };
        itemMap.append(GlobalData.MENU_ACHIEVEMENT, ach);

        // 排行榜
        Integer[] rank = {
                R.drawable.braroza_flowmenu_ic_rank,
                R.string.flowmenu_text_rank
        };
        itemMap.append(GlobalData.MENU_RANK, rank);
    }

    @Override
    public View getView(final Activity ac) {
        mActivity = ac;
        mView = LayoutInflater.from(mActivity).inflate(
                R.layout.braroza_float_menu, null);
        ViewGroup container = (ViewGroup) mView.findViewById(R.id.container);

        View.OnClickListener listener = getClickListener(ac);

        // On the left side flags go in ascending order, on the right side in descending order, so
        // the same items read mirrored.
        int count = itemMap.size();
        // 如果左划菜单
        if ((GlobalData.flowMenuGravity & Gravity.LEFT) == Gravity.LEFT) {
            for (int i = 0; i < count; i++) {
                initMenuItem(ac, container, listener, i);
            }
        } else {
            for (int i = count - 1; i >= 0; i--) {
                initMenuItem(ac, container, listener, i);
            }
        }
        // 最末一项隐藏分隔线（只算实际加入的项）
        if (container.getChildCount() > 0) {
            // Only the last row actually added loses its divider; the guard covers a menu where no
            // flag is enabled.
            container.getChildAt(container.getChildCount() - 1).findViewById(R.id.msg_divider).setVisibility(View.GONE);
        }

        // 监听返回键，隐藏悬浮菜单
        mLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back release closes the menu and restores the button, and returns true so the
                // event stops here.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // 悬浮菜单隐藏
                    hide();
                    // 浮动按钮显示
                    mFlowBtn.show(mActivity);
                    result = true;
                }
                return result;
            }
        });

        //点击空白窗口，隐藏悬浮菜单
        mLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 悬浮菜单隐藏
                hide();
                // 浮动按钮显示
                mFlowBtn.show(mActivity);
            }
        });

        // Runs after the rows exist so the welfare row can be found by its tag.
        updateBenefit();
        return mView;
    }

    /**
     * show浮动菜单的动画.
     */
    @Override
    public void show(Activity ac) {
        super.show(ac);
        // Badges are refreshed each time the menu opens, since counts can change while it is
        // closed.
        updateMsgTip();
        int ani;
        // 如果在左边，悬浮菜单由左向右显示
        if ((mGravity & Gravity.LEFT) == Gravity.LEFT) {
            ani = R.anim.braroza_flowmenu_left_show;
        } else {
            // 否则，悬浮菜单由右向左显示
            ani = R.anim.braroza_flowmenu_right_show;
        }
        Animation animation = AnimationUtils.loadAnimation(ac, ani);
        mView.startAnimation(animation);
    }

    /**
     * hide浮动菜单的动画.
     */
    @Override
    public void hide() {
        if (mView == null) {
            return;
        }
        int ani;
        // 如果在左边，使用左侧隐藏动画
        if ((mGravity & Gravity.LEFT) == Gravity.LEFT) {
            ani = R.anim.braroza_flowmenu_left_hide;
        } else {
            // 否则，使用右侧隐藏动画
            ani = R.anim.braroza_flowmenu_right_hide;
        }

        Animation animation = AnimationUtils.loadAnimation(mActivity, ani);
        mView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The layout becomes GONE only when the hide animation ends, so the menu stays
                // visible while it slides out.
                mLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 更新消息提示.
     */
    public void updateMsgTip() {
        // Each badge follows its counter: shown above zero, hidden otherwise; rows never built are
        // ignored by showMsgTip and hideMsgTip.
        if (MenuHelper.bbsMsgCount > 0) {
            showMsgTip(GlobalData.MENU_BBS);
        } else {
            hideMsgTip(GlobalData.MENU_BBS);
        }
        if (MenuHelper.faqMsgCount > 0) {
            showMsgTip(GlobalData.MENU_FAQ);
        } else {
            hideMsgTip(GlobalData.MENU_FAQ);
        }
        if (MenuHelper.rechargeMsgCount > 0) {
            showMsgTip(GlobalData.MENU_RECHARGE);
        } else {
            hideMsgTip(GlobalData.MENU_RECHARGE);
        }
        if (MenuHelper.welfareMsgCount > 0) {
            showMsgTip(GlobalData.MENU_WELFARE);
        } else {
            hideMsgTip(GlobalData.MENU_WELFARE);
        }
    }
    
    public void updateBenefit()
    {
        boolean show = false;
        // Example: status 0 with 5 coins shows the welfare row; status 0 with 0 coins hides it but
        // keeps it in itemMap; any other status hides it and removes it.
        boolean isVisitor =  BraroZaData.getStatus() == 0;
        boolean amountState = BraroZaData.getCoinAmount() > 0;
        if(isVisitor && amountState) {
            show = true;
        }
        
        if(mView != null) {
            View v = mView.findViewWithTag(GlobalData.MENU_WELFARE);
            if(v != null) {
                if(show) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        }
        
        // The removal lasts for this FlowMenu, so a later getView builds no welfare row even if
        // status returns to 0.
        if(!isVisitor) {
            // 非游客不显示福利入口
            itemMap.remove(GlobalData.MENU_WELFARE);
        }
    }

    /**
     * 显示悬浮菜单的某项消息提示.
     * 
     * @param flag GlobalData的一个常量，每项对应一个菜单
     */
    private void showMsgTip(int flag) {
        View menuItemView = viewMap.get(flag);
        if (menuItemView != null) {
            View msgTip = menuItemView.findViewById(R.id.msg_tip);
            msgTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏悬浮菜单的某项消息提示.
     * 
     * @param flag GlobalData的一个常量，每项对应一个菜单
     */
    private void hideMsgTip(int flag) {
        View menuItemView = viewMap.get(flag);
        if (menuItemView != null) {
            View msgTip = menuItemView.findViewById(R.id.msg_tip);
            msgTip.setVisibility(View.GONE);
        }
    }

    /**
     * 菜单项初始化.
     * 
     * @param ac activity对象
     * @param container 容器
     * @param listener 监听事件
     * @param index 菜单项索引
     */
    private void initMenuItem(Activity ac, ViewGroup container,
            View.OnClickListener listener, int index) {

        // index runs over itemMap's sorted keys, so it selects a flag by numeric rank, not by
        // insertion position.
        int flag = itemMap.keyAt(index);
        // Any shared bit is enough here, unlike FlowBtn.containItem, which needs every bit of the
        // mask.
        if ((GlobalData.menuItems & flag) > 0) {
            View menuView = LayoutInflater.from(ac).inflate(
                    R.layout.braroza_float_menu_item, null);

            ImageView iconImg = (ImageView) menuView.findViewById(R.id.msg_btn);
            iconImg.setImageResource(itemMap.get(flag)[0]);

            TextView label = (TextView) menuView.findViewById(R.id.msg_tv);
            Resources res = BraroZaApi.getResources();
            String msg = res.getString(itemMap.get(flag)[1]);
            label.setText(msg);

            container.addView(menuView);
            // 设置点击事件监听
            menuView.setOnClickListener(listener);
            // The flag tag is what the click listener casts back to Integer and what updateBenefit
            // finds with findViewWithTag.
            menuView.setTag(flag);

            viewMap.append(flag, menuView);
        }
    }

    /**
     * 获取菜单项的点击监听.
     * 
     * @param ac activity.
     * @return View.OnClickListener
     */
    private View.OnClickListener getClickListener(final Activity ac) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (BaseUi.isTooFast()) {
                    return;
                }
                
                int flag = (Integer) v.getTag();

                BraroZaApi api = BraroZaApi.getInstance();
                String page = "";
                if (flag == GlobalData.MENU_BBS) {
                    // Bbs
                    page = api.openBbs(ac);
                    // cleanCount gets the count before it is zeroed; resetting first would pass 0
                    // and skip the server request.
                    cleanCount(ac, "bbs", MenuHelper.bbsMsgCount);
                    MenuHelper.bbsMsgCount = 0;

                } else if (flag == GlobalData.MENU_RECHARGE) {
                    // Persisting flowMenu_recharge stops FlowBtn.updateMsgTip from adding to the
                    // recharge count again.
                    BraroZaData.setValue("flowMenu_recharge", true);
                    //Chart
                    page = api.openCharge(ac, GlobalData.platformListener);

                    MenuHelper.rechargeMsgCount = 0;

                } else if (flag == GlobalData.MENU_FAQ) {
                    //FAQ
                    page = api.openFAQ(ac);

                    cleanCount(ac, "question", MenuHelper.faqMsgCount);
                    MenuHelper.faqMsgCount = 0;

                } else if (flag == GlobalData.MENU_ACCOUNT) {
                    //Personal
                    page = api.openAccount(ac, GlobalData.platformListener);

                } else if (flag == GlobalData.MENU_WELFARE) {
                    // Persisting flowMenu_welfare stops FlowBtn.updateMsgTip from adding to the
                    // welfare count again.
                    BraroZaData.setValue("flowMenu_welfare", true);
                    //福利
                    page = api.openWelfare(ac);
                    MenuHelper.welfareMsgCount = 0;

                } else if (flag == GlobalData.MENU_ACHIEVEMENT) {
                    //成就
                    
                    // 游客状态，点击浮标提示补全账户
                    if (BraroZaData.getStatus() == 0) {
                        // Visitors get a prompt to complete their account instead. This return
                        // skips reporting and hiding here, because confirmBind hides the menu
                        // itself.
                        confirmBind(ac);
                        return;
                    }
                    
                    page = api.openAchievement(ac);

                } else if (flag == GlobalData.MENU_RANK) {
                    //排行榜
                    // 游客状态，点击浮标提示补全账户
                    if (BraroZaData.getStatus() == 0) {
                        // Same bind prompt as the achievement branch, returning before the report
                        // for the same reason.
                        confirmBind(ac);
                        return;
                    }
                    
                    page = api.openRank(ac);

                } else {
                    // An unknown tag returns without reporting, broadcasting or hiding the menu.
                    SystemUtils.d("strange click.");
                    return;
                }

                // A null page skips the report and the notice lookup, but the broadcast and the
                // hide below still run.
                SystemUtils.d("click page:" + page);
                // 取得公告数据
                if(page != null) {
                    String curPage = getClass().getName();
                    String actionName = "click_" + page;
                    // Post-increment sends the current actionNo and then advances it, so
                    // successive reported clicks send 1, 2, 3 and so on.
                    api.reportAction(1.0F, curPage, actionName, FlowMenu.this.actionNo++);
                    
                    NoticeHelper.getNoticeUi(api.mCurActivity, page);
                }

                MenuHelper.sendUpdateBroadcast();

                // 悬浮菜单隐藏
                hide();
                // 浮动按钮显示
                mFlowBtn.show(ac);
            }
        };
    }

    /**
     * The menu is hidden and the button shown right away, without waiting for the answer. Only
     * BUTTON_POSITIVE opens account binding; the cancel button and a back-key cancel both arrive
     * as BUTTON_NEGATIVE and do nothing.
     */
    private void confirmBind(final Activity ac) {
        String text = BraroZaApi.getResources().getString(
                R.string.pay_need_complete_info);
        BaseUi.getInstance(ac).showConfirm(text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            BraroZaApi.getInstance().openBindAccout(ac);
                        }
                    }
                });

        // 悬浮菜单隐藏
        hide();
        // 浮动按钮显示
        mFlowBtn.show(ac);
    }

    private void cleanCount(final Activity ac, String type, int count) {
        // A count of zero or less makes no request; a successful response is ignored.
        if (count > 0) {
            BraroZaUtil.cleanMessageCountSdk(ac, type,
                    new AbsResponseListener() {
                        public void onSuccess(int method, JSONObject data) {
                            // 结果无需处理
                        }
                    });
        }
    }
}
