package com.braroza;

public final class R {
    public static final class attr {
        /**  用于设置是否显示官方内部图片 
         <p>必须是以下的形式之一:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <thead>
         <tr><th>常数</th><th>值</th><th>说明</th></tr>
         </thead>
         <tr><td><code>small</code></td><td>0</td><td>中等</td></tr>
         <tr><td><code>normal</code></td><td>1</td><td>普通</td></tr>
         <tr><td><code>large</code></td><td>2</td><td>巨大</td></tr>
         </table>
          */
        public static final int show_pictures=0x7f010000;
        /**  用于设置扩展字段内容 */
        public static final int extra_fields=0x7f010001;
        /**  用于设置是否显示 标题条 */
        public static final int show_title_bar=0x7f010002;
        /**  用于设置标题条文字内容 */
        public static final int title_text=0x7f010003;
        /**  用于设置访问用户认证中 DONE 按钮的文字 */
        public static final int done_button_text=0x7f010004;
        /**  用于设置标题背景 图片ID*/
        public static final int title_bar_background=0x7f010005;
        /**  用于设置访问用户认证中 DONE 背景 图片ID*/
        public static final int done_button_background=0x7f010006;
        /**  用于设置是否支持 多选 */
        public static final int multi_select=0x7f010007;
        /**  用于设置 radius */
        public static final int radius_in_meters=0x7f010008;
        /**  用于设置 results_limit */
        public static final int results_limit=0x7f010009;
        /**  用于设置 搜索字符串 */
        public static final int search_text=0x7f01000a;
        /**  用于设置是否显示 搜索框*/
        public static final int show_search_box=0x7f01000b;
        /**  用于设置确认登出操作时显示内容 */
        public static final int confirm_logout=0x7f01000c;
        /**  用于设置是否启用获取用户信息功能, 值类型 布尔值 */
        public static final int fetch_user_info=0x7f01000d;
        /**  用于设置登录时显示内容 */
        public static final int login_text=0x7f01000e;
        /**  用于设置登出时显示内容 */
        public static final int logout_text=0x7f01000f;
        /**  用于设置大小, 可以设置为 以下值:
         <p>必须是以下的形式之一:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <thead>
         <tr><th>常数</th><th>值</th><th>说明</th></tr>
         </thead>
         <tr><td><code>small</code></td><td>0</td><td>中等</td></tr>
         <tr><td><code>normal</code></td><td>1</td><td>普通</td></tr>
         <tr><td><code>large</code></td><td>2</td><td>巨大</td></tr>
         <tr><td><code>square</code></td><td>0xfffffffe</td><td>正方形</td></tr>
         <tr><td><code>auto</code></td><td>0xffffffff</td><td>自适应</td></tr>
         </table>
          */
        public static final int preset_size=0x7f010010;
        /**  用于设置是否以 圆形方式裁切图片, 值类型 无 */
        public static final int is_cropped=0x7f010011;
    }
    public static final class styleable {
        /** Attributes that can be used with a Com_facebook_friend_picker_fragment.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <thead>
           <tr><th>Attribute</th><th>Description</th></tr>
           </thead>
           <tr><td><code>{@link #com_facebook_friend_picker_fragment_multi_select com.facebook:multi_select}</code></td><td>用于设置是否支持 多选</td></tr>
           </table>
           @see #com_facebook_friend_picker_fragment_multi_select
         */
        public static final int[] com_facebook_friend_picker_fragment = {
            0x7f010007
        };
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#multi_select}
          attibute's value can be found in the {@link #com_facebook_friend_picker_fragment} array.


          @attr ref com.braroza.R.styleable#com_facebook_friend_picker_fragment_multi_select
        */
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        /** Attributes that can be used with a Com_facebook_login_view.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <thead>
           <tr><th>Attribute</th><th>Description</th></tr>
           </thead>
           <tr><td><code>{@link #com_facebook_login_view_confirm_logout com.facebook:confirm_logout}</code></td><td>用于设置确认登出操作时显示内容</td></tr>
           <tr><td><code>{@link #com_facebook_login_view_fetch_user_info com.facebook:fetch_user_info}</code></td><td>用于设置是否启用获取用户信息功能, 值类型 布尔值</td></tr>
           <tr><td><code>{@link #com_facebook_login_view_login_text com.facebook:login_text}</code></td><td>用于设置登录时显示内容</td></tr>
           <tr><td><code>{@link #com_facebook_login_view_logout_text com.facebook:logout_text}</code></td><td>用于设置登出时显示内容</td></tr>
           </table>
           @see #com_facebook_login_view_confirm_logout
           @see #com_facebook_login_view_fetch_user_info
           @see #com_facebook_login_view_login_text
           @see #com_facebook_login_view_logout_text
         */
        public static final int[] com_facebook_login_view = {
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
        };
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#confirm_logout}
          attibute's value can be found in the {@link #com_facebook_login_view} array.


          @attr ref com.braroza.R.styleable#com_facebook_login_view_confirm_logout
        */
        public static final int com_facebook_login_view_confirm_logout = 0;
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#fetch_user_info}
          attibute's value can be found in the {@link #com_facebook_login_view} array.


          @attr ref com.braroza.R.styleable#com_facebook_login_view_fetch_user_info
        */
        public static final int com_facebook_login_view_fetch_user_info = 1;
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#login_text}
          attibute's value can be found in the {@link #com_facebook_login_view} array.


          @attr ref com.braroza.R.styleable#com_facebook_login_view_login_text
        */
        public static final int com_facebook_login_view_login_text = 2;
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#logout_text}
          attibute's value can be found in the {@link #com_facebook_login_view} array.


          @attr ref com.braroza.R.styleable#com_facebook_login_view_logout_text
        */
        public static final int com_facebook_login_view_logout_text = 3;
        /** Attributes that can be used with a Com_facebook_picker_fragment.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <thead>
           <tr><th>Attribute</th><th>Description</th></tr>
           </thead>
           <tr><td><code>{@link #com_facebook_picker_fragment_done_button_background com.facebook:done_button_background}</code></td><td>用于设置访问用户认证中 DONE 背景 图片ID</td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_done_button_text com.facebook:done_button_text}</code></td><td>用于设置访问用户认证中 DONE 按钮的文字</td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_extra_fields com.facebook:extra_fields}</code></td><td>用于设置扩展字段内容</td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_show_pictures com.facebook:show_pictures}</code></td><td>用于设置是否显示官方内部图片
           
			<p>必须是以下的形式之一:</p>
			<table>
			<colgroup align="left" />
			<colgroup align="left" />
			<thead>
			<tr><th>常数</th><th>值</th><th>说明</th></tr>
			</thead>
			<tr><td><code>small</code></td><td>0</td><td>中等</td></tr>
			<tr><td><code>normal</code></td><td>1</td><td>普通</td></tr>
			<tr><td><code>large</code></td><td>2</td><td>巨大</td></tr>
			</table></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_show_title_bar com.facebook:show_title_bar}</code></td><td>用于设置是否显示 标题条</td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_title_bar_background com.facebook:title_bar_background}</code></td><td>用于设置标题背景 图片ID</td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_title_text com.facebook:title_text}</code></td><td>用于设置标题条文字内容</td></tr>
           </table>
           @see #com_facebook_picker_fragment_done_button_background
           @see #com_facebook_picker_fragment_done_button_text
           @see #com_facebook_picker_fragment_extra_fields
           @see #com_facebook_picker_fragment_show_pictures
           @see #com_facebook_picker_fragment_show_title_bar
           @see #com_facebook_picker_fragment_title_bar_background
           @see #com_facebook_picker_fragment_title_text
         */
        public static final int[] com_facebook_picker_fragment = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006
        };
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#done_button_background}
          attibute's value can be found in the {@link #com_facebook_picker_fragment} array.

          <p>用于设置访问用户认证中 DONE 背景 图片ID
          @attr description 
          @attr ref com.braroza.R.styleable#com_facebook_picker_fragment_done_button_background
        */
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#done_button_text}
          attibute's value can be found in the {@link #com_facebook_picker_fragment} array.

          <p>用于设置访问用户认证中 DONE 按钮的文字
          @attr description 
          @attr ref com.braroza.R.styleable#com_facebook_picker_fragment_done_button_text
        */
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#extra_fields}
          attibute's value can be found in the {@link #com_facebook_picker_fragment} array.

          <p>用于设置扩展字段内容
          @attr description 
          @attr ref com.braroza.R.styleable#com_facebook_picker_fragment_extra_fields
        */
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#show_pictures}
          attibute's value can be found in the {@link #com_facebook_picker_fragment} array.

          <p>用于设置是否显示官方内部图片
          
<p>必须是以下的形式之一:</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<thead>
<tr><th>常数</th><th>值</th><th>说明</th></tr>
</thead>
<tr><td><code>small</code></td><td>0</td><td>中等</td></tr>
<tr><td><code>normal</code></td><td>1</td><td>普通</td></tr>
<tr><td><code>large</code></td><td>2</td><td>巨大</td></tr>
</table>
          @attr description 
          @attr ref com.braroza.R.styleable#com_facebook_picker_fragment_show_pictures
        */
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#show_title_bar}
          attibute's value can be found in the {@link #com_facebook_picker_fragment} array.

          <p>用于设置是否显示 标题条
          @attr description 
          @attr ref com.braroza.R.styleable#com_facebook_picker_fragment_show_title_bar
        */
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#title_bar_background}
          attibute's value can be found in the {@link #com_facebook_picker_fragment} array.

          <p>用于设置标题背景 图片ID
          @attr description 
          @attr ref com.braroza.R.styleable#com_facebook_picker_fragment_title_bar_background
        */
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#title_text}
          attibute's value can be found in the {@link #com_facebook_picker_fragment} array.

          <p>用于设置标题条文字内容
          @attr description 
          @attr ref com.braroza.R.styleable#com_facebook_picker_fragment_title_text
        */
        public static final int com_facebook_picker_fragment_title_text = 3;
        /** Attributes that can be used with a Com_facebook_place_picker_fragment.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <thead>
           <tr><th>Attribute</th><th>Description</th></tr>
           </thead>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_radius_in_meters com.facebook:radius_in_meters}</code></td><td>用于设置 radius</td></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_results_limit com.facebook:results_limit}</code></td><td>用于设置 results_limit</td></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_search_text com.facebook:search_text}</code></td><td>用于设置 搜索字符串</td></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_show_search_box com.facebook:show_search_box}</code></td><td>用于设置是否显示 搜索框</td></tr>
           </table>
           @see #com_facebook_place_picker_fragment_radius_in_meters
           @see #com_facebook_place_picker_fragment_results_limit
           @see #com_facebook_place_picker_fragment_search_text
           @see #com_facebook_place_picker_fragment_show_search_box
         */
        public static final int[] com_facebook_place_picker_fragment = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#radius_in_meters}
          attibute's value can be found in the {@link #com_facebook_place_picker_fragment} array.

          <p>用于设置 radius
          @attr description 
          @attr ref com.braroza.R.styleable#com_facebook_place_picker_fragment_radius_in_meters
        */
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#results_limit}
          attibute's value can be found in the {@link #com_facebook_place_picker_fragment} array.

          <p>用于设置 results_limit
          @attr description 
          @attr ref com.braroza.R.styleable#com_facebook_place_picker_fragment_results_limit
        */
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#search_text}
          attibute's value can be found in the {@link #com_facebook_place_picker_fragment} array.

          <p>用于设置 搜索字符串
          @attr description 
          @attr ref com.braroza.R.styleable#com_facebook_place_picker_fragment_search_text
        */
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#show_search_box}
          attibute's value can be found in the {@link #com_facebook_place_picker_fragment} array.

          <p>用于设置是否显示 搜索框
          @attr description 
          @attr ref com.braroza.R.styleable#com_facebook_place_picker_fragment_show_search_box
        */
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        /** Attributes that can be used with a Com_facebook_profile_picture_view.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <thead>
           <tr><th>Attribute</th><th>Description</th></tr>
           </thead>
           <tr><td><code>{@link #com_facebook_profile_picture_view_is_cropped com.facebook:is_cropped}</code></td><td>用于设置是否以 圆形方式裁切图片, 值类型 无</td></tr>
           <tr><td><code>{@link #com_facebook_profile_picture_view_preset_size com.facebook:preset_size}</code></td><td>用于设置大小, 可以设置为 以下值:
           
			<p>必须是以下的形式之一:</p>
			<table>
			<colgroup align="left" />
			<colgroup align="left" />
			<thead>
			<tr><th>常数</th><th>值</th><th>说明</th></tr>
			</thead>
			<tr><td><code>small</code></td><td>0</td><td>中等</td></tr>
			<tr><td><code>normal</code></td><td>1</td><td>普通</td></tr>
			<tr><td><code>large</code></td><td>2</td><td>巨大</td></tr>
			<tr><td><code>square</code></td><td>0xfffffffe</td><td>正方形</td></tr>
			<tr><td><code>auto</code></td><td>0xffffffff</td><td>自适应</td></tr>
			</table></td></tr>
           </table>
           @see #com_facebook_profile_picture_view_is_cropped
           @see #com_facebook_profile_picture_view_preset_size
         */
        public static final int[] com_facebook_profile_picture_view = {
            0x7f010010, 0x7f010011
        };
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#is_cropped}
          attibute's value can be found in the {@link #com_facebook_profile_picture_view} array.

          <p>用于设置是否以 圆形方式裁切图片, 值类型 无
          @attr description 
          @attr ref com.braroza.R.styleable#com_facebook_profile_picture_view_is_cropped
        */
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        /**
          <p>This symbol is the offset where the {@link com.braroza.R.attr#preset_size}
          attibute's value can be found in the {@link #com_facebook_profile_picture_view} array.

          <p>用于设置大小, 可以设置为 以下值:
          
<p>必须是以下的形式之一:</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<thead>
<tr><th>常数</th><th>值</th><th>说明</th></tr>
</thead>
<tr><td><code>small</code></td><td>0</td><td>中等</td></tr>
<tr><td><code>normal</code></td><td>1</td><td>普通</td></tr>
<tr><td><code>large</code></td><td>2</td><td>巨大</td></tr>
<tr><td><code>square</code></td><td>0xfffffffe</td><td>正方形</td></tr>
<tr><td><code>auto</code></td><td>0xffffffff</td><td>自适应</td></tr>
</table>
          @attr description 
          @attr ref com.braroza.R.styleable#com_facebook_profile_picture_view_preset_size
        */
        public static final int com_facebook_profile_picture_view_preset_size = 0;
    };
    public static final class drawable {
        public static final int com_facebook_button_blue=0x7f020002;
        public static final int com_facebook_button_blue_focused=0x7f020003;
        public static final int com_facebook_button_blue_normal=0x7f020004;
        public static final int com_facebook_button_blue_pressed=0x7f020005;
        public static final int com_facebook_button_check=0x7f020006;
        public static final int com_facebook_button_check_off=0x7f020007;
        public static final int com_facebook_button_check_on=0x7f020008;
        public static final int com_facebook_button_grey_focused=0x7f020009;
        public static final int com_facebook_button_grey_normal=0x7f02000a;
        public static final int com_facebook_button_grey_pressed=0x7f02000b;
        public static final int com_facebook_close=0x7f02000c;
        public static final int com_facebook_inverse_icon=0x7f02000d;
        public static final int com_facebook_list_divider=0x7f02000e;
        public static final int com_facebook_list_section_header_background=0x7f02000f;
        public static final int com_facebook_loginbutton_silver=0x7f020010;
        public static final int com_facebook_logo=0x7f020011;
        public static final int com_facebook_picker_default_separator_color=0x7f020087;
        public static final int com_facebook_picker_item_background=0x7f020012;
        public static final int com_facebook_picker_list_focused=0x7f020013;
        public static final int com_facebook_picker_list_longpressed=0x7f020014;
        public static final int com_facebook_picker_list_pressed=0x7f020015;
        public static final int com_facebook_picker_list_selector=0x7f020016;
        public static final int com_facebook_picker_list_selector_background_transition=0x7f020017;
        public static final int com_facebook_picker_list_selector_disabled=0x7f020018;
        public static final int com_facebook_picker_magnifier=0x7f020019;
        public static final int com_facebook_picker_top_button=0x7f02001a;
        public static final int com_facebook_place_default_icon=0x7f02001b;
        public static final int com_facebook_profile_default_icon=0x7f02001c;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f02001d;
        public static final int com_facebook_profile_picture_blank_square=0x7f02001e;
        public static final int com_facebook_top_background=0x7f02001f;
        public static final int com_facebook_top_button=0x7f020020;
        public static final int com_facebook_usersettingsfragment_background_gradient=0x7f020021;
        public static final int braroza_bbs_bg_shape_1=0x7f020026;
        public static final int braroza_bbs_bg_shape_2=0x7f020027;
        public static final int braroza_bbs_bg_shape_3=0x7f020028;
        public static final int braroza_bbs_item_status1=0x7f020029;
        public static final int braroza_bbs_item_status2=0x7f02002a;
        public static final int braroza_bbs_msgbtn=0x7f02002b;
        public static final int braroza_bbs_msgbtn_nr=0x7f02002c;
        public static final int braroza_bbs_msgbtn_press=0x7f02002d;
        public static final int braroza_bbslist_icon_post=0x7f02002e;
        public static final int braroza_bbslist_icon_post_nor=0x7f02002f;
        public static final int braroza_bbslist_icon_post_sel=0x7f020030;
        public static final int braroza_bg_rectangle_blue_nor=0x7f020031;
        public static final int braroza_bg_rectangle_blue_status=0x7f020032;
        public static final int braroza_bg_rectangle_green_nor=0x7f020033;
        public static final int braroza_bg_rectangle_grey_sel=0x7f020034;
        public static final int braroza_bg_rectangle_grey_sel2=0x7f020035;
        public static final int braroza_btn_blue_press=0x7f020036;
        public static final int braroza_common_bg_bottom_white=0x7f020037;
        public static final int braroza_common_bg_topbar=0x7f020038;
        public static final int braroza_dot_black=0x7f020039;
        public static final int braroza_dot_white=0x7f02003a;
        public static final int braroza_flowbtn_bg=0x7f02003b;
        public static final int braroza_flowbtn_bg_nor=0x7f02003c;
        public static final int braroza_flowbtn_bg_sel=0x7f02003d;
        public static final int braroza_flowmenu_bg=0x7f02003e;
        public static final int braroza_flowmenu_di=0x7f02003f;
        public static final int braroza_flowmenu_ic_account=0x7f020040;
        public static final int braroza_flowmenu_ic_account_nor=0x7f020041;
        public static final int braroza_flowmenu_ic_account_sel=0x7f020042;
        public static final int braroza_flowmenu_ic_ach=0x7f020043;
        public static final int braroza_flowmenu_ic_ach_nor=0x7f020044;
        public static final int braroza_flowmenu_ic_ach_sel=0x7f020045;
        public static final int braroza_flowmenu_ic_bbs=0x7f020046;
        public static final int braroza_flowmenu_ic_bbs_nor=0x7f020047;
        public static final int braroza_flowmenu_ic_bbs_sel=0x7f020048;
        public static final int braroza_flowmenu_ic_faq=0x7f020049;
        public static final int braroza_flowmenu_ic_faq_nor=0x7f02004a;
        public static final int braroza_flowmenu_ic_faq_sel=0x7f02004b;
        public static final int braroza_flowmenu_ic_rank=0x7f02004c;
        public static final int braroza_flowmenu_ic_rank_nor=0x7f02004d;
        public static final int braroza_flowmenu_ic_rank_sel=0x7f02004e;
        public static final int braroza_flowmenu_ic_recharge=0x7f02004f;
        public static final int braroza_flowmenu_ic_recharge_nor=0x7f020050;
        public static final int braroza_flowmenu_ic_recharge_sel=0x7f020051;
        public static final int braroza_flowmenu_ic_tip_big=0x7f020052;
        public static final int braroza_flowmenu_ic_tip_large=0x7f020053;
        public static final int braroza_flowmenu_ic_tip_small=0x7f020054;
        public static final int braroza_flowmenu_ic_welfare=0x7f020055;
        public static final int braroza_flowmenu_ic_welfare_nor=0x7f020056;
        public static final int braroza_flowmenu_ic_welfare_sel=0x7f020057;
        public static final int braroza_hunter_refresh_loading=0x7f020058;
        public static final int braroza_icon_arrows=0x7f020059;
        public static final int braroza_icon_msg_news_num=0x7f02005a;
        public static final int braroza_icon_selection_dialog_btn__status=0x7f02005b;
        public static final int braroza_icon_selection_dialog_btn_nor=0x7f02005c;
        public static final int braroza_icon_selection_dialog_btn_sel=0x7f02005d;
        public static final int braroza_icon_top_bar_back_nor=0x7f02005e;
        public static final int braroza_icon_top_bar_back_sel=0x7f02005f;
        public static final int braroza_icon_top_bar_bg=0x7f020060;
        public static final int braroza_icon_top_bar_close=0x7f020061;
        public static final int braroza_info=0x7f020062;
        public static final int braroza_infoicon=0x7f020063;
        public static final int braroza_kalatab_move_bar_bg=0x7f020064;
        public static final int braroza_kalatab_title_bg=0x7f020065;
        public static final int braroza_loading_icon_kala=0x7f020066;
        public static final int braroza_loading_icon_kala_1=0x7f020067;
        public static final int braroza_loading_icon_kala_2=0x7f020068;
        public static final int braroza_loading_icon_loading=0x7f020069;
        public static final int braroza_loading_kalabg=0x7f02006a;
        public static final int braroza_loading_progress=0x7f02006b;
        public static final int braroza_myaccount_typein=0x7f02006c;
        public static final int braroza_piont_status=0x7f02006d;
        public static final int braroza_refresh_arrow=0x7f02006e;
        public static final int braroza_rotate=0x7f02006f;
        public static final int braroza_tool_bar_big_nor=0x7f020070;
        public static final int braroza_tool_bar_big_sel=0x7f020071;
        public static final int braroza_tool_bar_big_status=0x7f020072;
        public static final int braroza_tool_bar_rotate_90_nor=0x7f020073;
        public static final int braroza_tool_bar_rotate_90_sel=0x7f020074;
        public static final int braroza_tool_bar_rotate_90_status=0x7f020075;
        public static final int braroza_tool_bar_rotate_nor=0x7f020076;
        public static final int braroza_tool_bar_rotate_off=0x7f020077;
        public static final int braroza_tool_bar_rotate_on=0x7f020078;
        public static final int braroza_tool_bar_rotate_sel=0x7f020079;
        public static final int braroza_tool_bar_rotate_status=0x7f02007a;
        public static final int braroza_tool_bar_small_nor=0x7f02007b;
        public static final int braroza_tool_bar_small_sel=0x7f02007c;
        public static final int braroza_tool_bar_small_status=0x7f02007d;
        public static final int braroza_top_bar_back_status=0x7f02007e;
        public static final int braroza_top_bar_editbtn=0x7f02007f;
        public static final int braroza_top_bar_left_back_bg_status=0x7f020080;
        public static final int braroza_top_status_bar_bg=0x7f020081;
        public static final int kalalogo_en=0x7f020082;
    }
    public static final class id {
        public static final int com_facebook_picker_list_view=0x7f060004;
        public static final int com_facebook_picker_activity_circle=0x7f060005;
        public static final int com_facebook_login_activity_progress_bar=0x7f060006;
        public static final int com_facebook_picker_row_activity_circle=0x7f060007;
        public static final int com_facebook_picker_checkbox=0x7f060008;
        public static final int com_facebook_picker_image=0x7f060009;
        public static final int com_facebook_picker_profile_pic_stub=0x7f06000a;
        public static final int com_facebook_picker_title=0x7f06000b;
        public static final int com_facebook_picker_checkbox_stub=0x7f06000c;
        public static final int com_facebook_picker_list_section_header=0x7f06000d;
        public static final int com_facebook_picker_top_bar=0x7f06000e;
        public static final int com_facebook_picker_done_button=0x7f06000f;
        public static final int com_facebook_picker_divider=0x7f060010;
        public static final int com_facebook_picker_title_bar_stub=0x7f060011;
        public static final int com_facebook_picker_title_bar=0x7f060012;
        public static final int picker_subtitle=0x7f060013;
        public static final int com_facebook_search_bar_view=0x7f060014;
        public static final int com_facebook_picker_search_text=0x7f060015;
        public static final int com_facebook_usersettingsfragment_logo_image=0x7f060016;
        public static final int com_facebook_usersettingsfragment_profile_name=0x7f060017;
        public static final int com_facebook_usersettingsfragment_login_button=0x7f060018;
        public static final int small=0x7f060000;
        public static final int normal=0x7f060001;
        public static final int large=0x7f060002;
        public static final int braroza_id_btn_bottom_box=0x7f06001a;
        public static final int braroza_id_btn_bottom_send=0x7f06001b;
        public static final int braroza_id_img_bottom_send=0x7f06001c;
        public static final int braroza_id_tv_bottom_send=0x7f06001d;
        public static final int edit_btn=0x7f060037;
        public static final int edit_btn1=0x7f060038;
        public static final int cv_test=0x7f060046;
        public static final int tv_rotate=0x7f060049;
        public static final int btn_rotate=0x7f060048;
        public static final int ll_rotate=0x7f060047;
        public static final int ll_small=0x7f06004a;
        public static final int btn_small=0x7f06004b;
        public static final int ll_big=0x7f06004c;
        public static final int btn_big=0x7f06004d;
        public static final int ib_free_rotate=0x7f06004f;
        public static final int ll_free_rotate=0x7f06004e;
        public static final int braroza_tab_viewgroup=0x7f060051;
        public static final int braroza_id_in_tab_title=0x7f060050;
        public static final int braroza_id_status_bar_text=0x7f06003b;
        public static final int progress_text=0x7f06003c;
        public static final int picshow=0x7f06003d;
        public static final int refresh_progress=0x7f06003f;
        public static final int refresh_hint=0x7f060040;
        public static final int indicator=0x7f06003e;
        public static final int refresh_time=0x7f060041;
        public static final int braroza_id_iv_security_code_edit=0x7f060042;
        public static final int braroza_id_iv_security_code_img=0x7f060043;
        public static final int braroza_id_btn_security_code_cancle=0x7f060044;
        public static final int braroza_id_btn_security_code_ok=0x7f060045;
        public static final int msg_tip=0x7f06001f;
        public static final int braroza_msgtip=0x7f060031;
        public static final int msg_btn=0x7f06001e;
        public static final int msg_tv=0x7f060021;
        public static final int msg_divider=0x7f060022;
        public static final int ml_ScrollLayout=0x7f060023;
        public static final int ll_point_layout=0x7f060026;
        public static final int status_bar=0x7f060025;
        public static final int braroza_id_in_top_bar=0x7f060024;
        public static final int container=0x7f060020;
        public static final int braroza_webview_layout=0x7f06002b;
        public static final int braroza_id_ib_image_scale_rotate=0x7f060028;
        public static final int braroza_id_ib_image_scale_small=0x7f060029;
        public static final int braroza_id_ib_image_scale_big=0x7f06002a;
        public static final int braroza_id_ll_image_scale_menu=0x7f060027;
        public static final int braroza_webview=0x7f06002c;
        public static final int braroza_logo=0x7f06002d;
        public static final int loading_dialog_bar=0x7f06002f;
        public static final int imageView1=0x7f06002e;
        public static final int imageView2=0x7f060030;
        public static final int top_bar=0x7f060032;
        public static final int bar_title=0x7f060035;
        public static final int ll_top_bar_left_back=0x7f060033;
        public static final int back_btn=0x7f060034;
        public static final int editBtnGroup=0x7f060036;
        public static final int main_top_bar=0x7f060039;
        public static final int braroza_refreshable_layout=0x7f06003a;
    }
    public static final class layout {
        public static final int com_facebook_friendpickerfragment=0x7f030001;
        public static final int com_facebook_login_activity_layout=0x7f030002;
        public static final int com_facebook_picker_activity_circle_row=0x7f030003;
        public static final int com_facebook_picker_checkbox=0x7f030004;
        public static final int com_facebook_picker_image=0x7f030005;
        public static final int com_facebook_picker_list_row=0x7f030006;
        public static final int com_facebook_picker_list_section_header=0x7f030007;
        public static final int com_facebook_picker_search_box=0x7f030008;
        public static final int com_facebook_picker_title_bar=0x7f030009;
        public static final int com_facebook_picker_title_bar_stub=0x7f03000a;
        public static final int com_facebook_placepickerfragment=0x7f03000b;
        public static final int com_facebook_placepickerfragment_list_row=0x7f03000c;
        public static final int com_facebook_search_bar_layout=0x7f03000d;
        public static final int com_facebook_usersettingsfragment=0x7f03000e;
        public static final int braroza_bottom_btn_view=0x7f030010;
        public static final int braroza_float_btn=0x7f030011;
        public static final int braroza_float_menu=0x7f030012;
        public static final int braroza_float_menu_item=0x7f030013;
        public static final int braroza_image_scale=0x7f030014;
        public static final int braroza_loading_activity=0x7f030015;
        public static final int braroza_loading_img=0x7f030016;
        public static final int braroza_message_tip=0x7f030017;
        public static final int braroza_normal_top_bar=0x7f030018;
        public static final int braroza_normal_webview=0x7f030019;
        public static final int braroza_red_status_bar=0x7f03001a;
        public static final int braroza_refresh_top_bar=0x7f03001b;
        public static final int braroza_security_code=0x7f03001c;
        public static final int braroza_select_image=0x7f03001d;
        public static final int braroza_tabhost=0x7f03001e;
    }
    public static final class anim {
        public static final int braroza_flowmenu_left_hide=0x7f040000;
        public static final int braroza_flowmenu_left_show=0x7f040001;
        public static final int braroza_flowmenu_right_hide=0x7f040002;
        public static final int braroza_flowmenu_right_show=0x7f040003;
    }
    public static final class style {
        /**  Default theme. */
        public static final int com_facebook_loginview_default_style=0x7f090000;
        /**  Silver theme. */
        public static final int com_facebook_loginview_silver_style=0x7f090001;
        /**  kala dialog  */
        public static final int gc_kala_dialog=0x7f090002;
        /**  半透明  */
        public static final int gc_translucent=0x7f090004;
        /**  设置文字阴影  */
        public static final int text_shadow=0x7f090003;
        /**  设置窗口显示动画  */
        public static final int anim_view=0x7f090005;
    }
    public static final class string {
        public static final int com_facebook_dialogloginactivity_ok_button=0x7f050001;
        public static final int com_facebook_loginview_log_in_button=0x7f050003;
        public static final int com_facebook_loginview_log_out_button=0x7f050002;
        public static final int com_facebook_loginview_logged_in_as=0x7f050004;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f050005;
        public static final int com_facebook_loginview_cancel_action=0x7f050007;
        public static final int com_facebook_loginview_log_out_action=0x7f050006;
        public static final int com_facebook_logo_content_description=0x7f050008;
        public static final int com_facebook_usersettingsfragment_log_in_button=0x7f050009;
        public static final int com_facebook_usersettingsfragment_logged_in=0x7f05000a;
        public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f05000b;
        public static final int com_facebook_placepicker_subtitle_format=0x7f05000c;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f05000d;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f05000e;
        public static final int com_facebook_picker_done_button_text=0x7f05000f;
        public static final int com_facebook_nearby=0x7f050011;
        public static final int com_facebook_loading=0x7f050012;
        public static final int com_facebook_internet_permission_error_title=0x7f050013;
        public static final int com_facebook_internet_permission_error_message=0x7f050014;
        public static final int com_facebook_requesterror_web_login=0x7f050015;
        public static final int com_facebook_requesterror_relogin=0x7f050016;
        public static final int com_facebook_requesterror_password_changed=0x7f050017;
        public static final int com_facebook_requesterror_reconnect=0x7f050018;
        public static final int com_facebook_requesterror_permissions=0x7f050019;
        public static final int com_facebook_choose_friends=0x7f050010;
        public static final int gc_back_game=0x7f05001a;
        public static final int request_tip_no_connect=0x7f050049;
        public static final int request_tip_error=0x7f05004a;
        public static final int select_image_title=0x7f05004b;
        public static final int select_image_upload=0x7f05004c;
        public static final int select_image_confirm=0x7f05004d;
        public static final int select_image_rotate=0x7f05004e;
        public static final int select_image_shrink=0x7f05004f;
        public static final int select_image_zoom=0x7f050050;
        public static final int select_image_free_rotate=0x7f050051;
        public static final int security_dialog_title=0x7f050047;
        public static final int security_dialog_hint=0x7f050048;
        public static final int refresh_down_text=0x7f05001b;
        public static final int refresh_release_text=0x7f05001c;
        public static final int refresh_loading_text=0x7f05001d;
        public static final int refresh_update=0x7f05001e;
        public static final int time_week=0x7f05001f;
        public static final int time_hour=0x7f050020;
        public static final int time_minute=0x7f050021;
        public static final int time_second=0x7f050022;
        public static final int confirm_install_hint=0x7f050023;
        public static final int confirm_install=0x7f050024;
        public static final int ensure=0x7f050025;
        public static final int cancel=0x7f050026;
        public static final int isloadnig=0x7f050027;
        public static final int string_network_broken=0x7f050028;
        public static final int bbslist_btn=0x7f050029;
        public static final int bbscontent_btn=0x7f05002a;
        public static final int bbscontent_order=0x7f05002b;
        public static final int bbscontent_reverse_order=0x7f05002c;
        public static final int faq_list_btn=0x7f05002d;
        public static final int faq_content_btn=0x7f05002e;
        public static final int image_scale_title=0x7f05002f;
        public static final int image_scale_download_error=0x7f050030;
        public static final int default_tip_title=0x7f050031;
        public static final int userguide_tip_comfirm=0x7f050032;
        public static final int pay_need_recharge=0x7f050033;
        public static final int pay_recharge=0x7f050034;
        public static final int pay_cancel_buy=0x7f050035;
        public static final int pay_need_complete_info=0x7f050036;
        public static final int request_timeout=0x7f050037;
        public static final int googleplay_unsupported=0x7f050038;
        public static final int flowbtn_dialog_title=0x7f050039;
        public static final int flowbtn_dialog_msg=0x7f05003a;
        public static final int flowmenu_text_bbs=0x7f05003b;
        public static final int flowmenu_text_recharge=0x7f05003c;
        public static final int flowmenu_text_faq=0x7f05003d;
        public static final int flowmenu_text_account=0x7f05003e;
        public static final int flowmenu_text_welfare=0x7f05003f;
        public static final int flowmenu_text_ach=0x7f050040;
        public static final int flowmenu_text_rank=0x7f050041;
        public static final int userinfo_text_album=0x7f050042;
        public static final int userinfo_text_camera=0x7f050043;
        public static final int userinfo_text_setavatar=0x7f050044;
        public static final int welcome_title=0x7f050045;
        public static final int welcome_content=0x7f050046;
        public static final int charge_paying=0x7f050052;
        public static final int charge_delivering=0x7f050053;
        public static final int charge_deliver_succ=0x7f050054;
        public static final int charge_lasttime_delivering=0x7f050055;
        public static final int charge_timeout=0x7f050056;
    }
    public static final class color {
        public static final int com_facebook_picker_search_bar_background=0x7f080000;
        public static final int com_facebook_picker_search_bar_text=0x7f080001;
        public static final int com_facebook_blue=0x7f080002;
        public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f080003;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f080004;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f080005;
        public static final int com_facebook_loginview_text_color=0x7f080006;
        public static final int braroza_text_white=0x7f080007;
        public static final int braroza_text_black=0x7f080008;
        public static final int braroza_text_grey=0x7f080009;
        public static final int braroza_text_blue=0x7f08000a;
        public static final int braroza_text_green=0x7f08000b;
        public static final int braroza_text_red=0x7f08000c;
        public static final int braroza_kalatab_text_bg=0x7f08000d;
        public static final int braroza_text_white2black=0x7f08000f;
        public static final int braroza_text_blue2white=0x7f08000e;
    }
    public static final class dimen {
        public static final int com_facebook_picker_place_image_size=0x7f070000;
        public static final int com_facebook_picker_divider_width=0x7f070001;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f070002;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f070003;
        public static final int com_facebook_loginview_padding_left=0x7f070004;
        public static final int com_facebook_loginview_padding_right=0x7f070005;
        public static final int com_facebook_loginview_padding_top=0x7f070006;
        public static final int com_facebook_loginview_padding_bottom=0x7f070007;
        public static final int com_facebook_loginview_compound_drawable_padding=0x7f070008;
        public static final int com_facebook_loginview_text_size=0x7f070009;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f07000a;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f07000b;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f07000c;
        public static final int braroza_textsize_30px=0x7f07000d;
        public static final int braroza_textsize_24px=0x7f07000e;
        public static final int braroza_textsize_23px=0x7f07000f;
        public static final int braroza_textsize_22px=0x7f070010;
        public static final int braroza_textsize_21px=0x7f070011;
        public static final int braroza_textsize_20px=0x7f070012;
        public static final int braroza_textsize_19px=0x7f070013;
        public static final int braroza_textsize_18px=0x7f070014;
        public static final int braroza_textsize_17px=0x7f070015;
        public static final int braroza_textsize_16px=0x7f070016;
        public static final int braroza_textsize_15px=0x7f070017;
        public static final int braroza_textsize_14px=0x7f070018;
        public static final int braroza_textsize_13px=0x7f070019;
        public static final int braroza_textsize_12px=0x7f07001a;
        public static final int tab_arrow_width=0x7f07001b;
        public static final int tab_arrow_height=0x7f07001c;
        public static final int tab_arrow_marginBottom=0x7f07001d;
        public static final int tab_content_marginBottom=0x7f07001e;
        public static final int tab_height=0x7f07001f;
        public static final int tab_icon_marginTop=0x7f070020;
        public static final int maintab_top_bar_height=0x7f070021;
        public static final int maintab_top_title_paddingTop=0x7f070022;
        public static final int gamedetail_progress_height=0x7f070023;
        public static final int gamedetail_progress_width=0x7f070024;
        public static final int loading_activity_padding_bottom=0x7f070025;
    }
}
