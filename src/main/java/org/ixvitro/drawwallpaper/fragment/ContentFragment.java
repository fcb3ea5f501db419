/*
 * Shows two pages in a ViewPager: the card page at index 0 and the board page at index 1. A bottom
 * radio group picks the page. The pager's listener hides the previously shown page, then selects
 * and shows the new one, and records its index in currentIndex. onResume and onPause pass show and
 * hide to whichever page is current. createView finds the views that initContent later uses;
 * BaseFragment's order guarantees createView runs first.
 */
package org.ixvitro.drawwallpaper.fragment;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.ixvitro.drawwallpaper.R;
import org.ixvitro.drawwallpaper.Utils.DisplayUtils;
import org.ixvitro.drawwallpaper.Utils.NoScrollViewPager;
import org.ixvitro.drawwallpaper.pixabay.BasePage;
import org.ixvitro.drawwallpaper.pixabay.BoardPage;
import org.ixvitro.drawwallpaper.pixabay.PixabayCardPage;

/**
 * 内容主页
 * 包含了Card界面和Board界面
 */
public final class ContentFragment extends BaseFragment
{
    public NoScrollViewPager viewPager;// 实现滚动的ViewPager
    public RadioGroup bottomMenu;// 包含标签的RadioGroup
    private RadioButton boardButton;// 画板标签
    private RadioButton cardButton;// 卡片标签
    public ArrayList<BasePage> pages;// 界面列表
    public BoardPage boardPage;// 画板界面
    private PixabayCardPage cardPage;// 卡片界面
    /**
     * Index into pages of the page now shown: 0 for card, 1 for board. The page listener reads it
     * to hide the old page before overwriting it.
     */
    private int currentIndex;// 当前显示的页的索引

    @Override
    public final void initContent()
    {
        pages = new ArrayList<>();
        // 实例化各个界面
        boardPage = new BoardPage(host);
        cardPage = new PixabayCardPage(host);
        // 添加页面到列表中
        pages.add(cardPage);
        // The order here fixes the indices: card is 0 and board is 1. The radio listener's
        // setCurrentItem(0) and setCurrentItem(1) depend on this order.
        pages.add(boardPage);
        // 设置当前位置
        currentIndex = 0;
        // 为ViewPager设置适配器
        viewPager.setAdapter(new ContentPagerAdapter());
        // 底部菜单选择改变的监听
        bottomMenu.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId)
            {
                case R.id.rb_card:
                    // 切换到卡片界面
                    viewPager.setCurrentItem(0);
                    // Only the board button's background changes. It turns white while the card
                    // page shows and blue while the board shows.
                    setButtonColor(Color.WHITE);
                    break;
                case R.id.rb_board:
                    // 切换到画板界面
                    viewPager.setCurrentItem(1);
                    setButtonColor(Color.parseColor("#46a3ff"));
                    break;
            }
        });
        // 页面切换的监听
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            // The order matters. The old page is hidden while currentIndex still points to it, and
            // only then is the index replaced. For example, a switch from 0 to 1 runs card.onHide,
            // board.onSelect, board.onShow, and then sets currentIndex to 1.
            @Override
            public final void onPageSelected(int pos)
            {
                // 设置状态栏颜色
                DisplayUtils.setStatusBarColor(host, R.color.Dark);
                // 隐藏当前页面
                pages.get(currentIndex).onHide();
                // 显示新的页面
                BasePage newPage = pages.get(pos);
                newPage.onSelect();
                newPage.onShow();
                // 刷新索引
                currentIndex = pos;
            }
        });
        // Page 0 is selected and shown directly because no page change has happened yet to trigger
        // the listener.
        pages.get(0).onSelect();
        pages.get(0).onShow();
    }

    @Override
    public final View createView()
    {
        // The layout is inflated with no parent. The fields set below must be filled before
        // initContent runs, since it uses viewPager and bottomMenu.
        View view = View.inflate(host, R.layout.fragment_content, null);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.vp_content);
        bottomMenu = (RadioGroup) view.findViewById(R.id.rg_buttom_menu);
        boardButton = (RadioButton) view.findViewById(R.id.rb_board);
        cardButton = (RadioButton)view.findViewById(R.id.rb_card);
        return view;
    }

    // 设置按钮的颜色
    public final void setButtonColor(int color)
    {
        // Only boardButton is recolored; cardButton is found but not changed here.
        boardButton.setBackgroundColor(color);
    }

    // 实现返回首页显示的页面
    @Override
    public final void onResume()
    {
        super.onResume();
        // currentIndex only ever names a page that has already had onSelect, so its onShow can
        // rely on whatever onSelect prepared.
        pages.get(currentIndex).onShow();
    }

    // 隐藏当前页面
    @Override
    public final void onPause()
    {
        super.onPause();
        // Pairs with onResume(): the current page's onHide unregisters BoardPage's sensors.
        pages.get(currentIndex).onHide();
    }

    // 页面适配器
    final class ContentPagerAdapter extends PagerAdapter
    {
        @Override
        public final int getCount()
        {
            return pages.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object)
        {
            // Each page's own pageView is used as the key object. A page is therefore recognized
            // by identity with the view that instantiateItem added.
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            BasePage page = pages.get(position);
            // Page views are built once in the BasePage constructor and added here whenever the
            // pager needs them. destroyItem removes the same view object again.
            container.addView(page.pageView);
            return page.pageView;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }
}
