/*
 * Shows the account record screen as two pages: recharge records at index 0 and consumption
 * records at index 1. Each page is a BillFragment inside a ViewPager. Tapping a tab header or
 * swiping a page both go through selectTab. selectTab highlights the chosen header and underline,
 * dims the other, and stores currentTab, so headers and pager stay in step.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.CFragmentPagerAdapter;
import com.calnenex.snapecg.user.fragment.BillFragment;

import java.util.ArrayList;

public class BillRecordActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * These indices must match the order fragments are added in initViews: recharge first,
     * consumption second.
     */
    private static int rechargeTab     = 0;
    private static int consumptionTab  = 1;
    /**
     * Starts at 0 to match setCurrentItem(0). The first highlight comes from the layout, because
     * selectTab isn't called until a click or page change.
     */
    private        int currentTab      = 0;

    @Bind(R.id.back)
    LinearLayout  backLayout;
    @Bind(R.id.top_title)
    TextView topTitle;


    @Bind(R.id.tv_bill_recharge)
    TextView     rechargeText;
    @Bind(R.id.bill_recharge_line)
    View         rechargeLine;
    @Bind(R.id.rl_recharge_record)
    RelativeLayout rechargeRecordLayout;

    @Bind(R.id.tv_bill_consumption)
    TextView     consumptionText;
    @Bind(R.id.bill_consumption_line)
    View         consumptionLine;
    @Bind(R.id.rl_consumption_record)
    RelativeLayout consumptionRecordLayout;
    @Bind(R.id.viewPager_bill)
    ViewPager    viewPager;

    //viewPager的数据源
    private ArrayList<Fragment> fragments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_record);
        // Binding must follow setContentView, since the generated binder looks views up in the
        // inflated layout.
        ButterKnife.bind(this);
        initViews();
    }


    private void initViews() {

        consumptionRecordLayout.setOnClickListener(this);
        rechargeRecordLayout.setOnClickListener(this);

        backLayout.setOnClickListener(this);
        backLayout.setVisibility(View.VISIBLE);
        topTitle.setText(R.string.account_record);


        fragments = new ArrayList<>();
        BillFragment rechargeFragment     = new BillFragment(true);//参数表示是否是充值流水的Fragment
        BillFragment consumptionFragment  = new BillFragment(false);//参数表示是否是充值流水的Fragment
        fragments.add(rechargeFragment);
        fragments.add(consumptionFragment);

        //设置ViewPager的适配器
        viewPager.setAdapter(new CFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);

        // Covers swipes. A header tap also reaches here, because setCurrentItem fires
        // onPageSelected, so selectTab runs twice with the same value, which is harmless.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        switch (id) {
            case R.id.rl_recharge_record:
                //充值

                if (currentTab == rechargeTab) {
                    return;
                }
                selectTab(rechargeTab);

                viewPager.setCurrentItem(rechargeTab);
                break;


            case R.id.rl_consumption_record:
                //消费

                if (currentTab == consumptionTab) {
                    return;
                }
                selectTab(consumptionTab);

                viewPager.setCurrentItem(consumptionTab);
                break;

        }
    }


    /**
     * Any value other than 0 or 1 changes no styling but is still stored in currentTab.
     */
    private void selectTab(int tab) {

        if (tab == consumptionTab) {
            //消费选中
            consumptionText.setTextColor(getResources().getColor(R.color.bill_record_text_select));
            consumptionLine.setVisibility(View.VISIBLE);
            rechargeLine.setVisibility(View.INVISIBLE);
            rechargeText.setTextColor(getResources().getColor(R.color.bill_record_text_normal));

        } else if (tab == rechargeTab) {
            //充值选中
            rechargeText.setTextColor(getResources().getColor(R.color.bill_record_text_select));
            rechargeLine.setVisibility(View.VISIBLE);
            consumptionLine.setVisibility(View.INVISIBLE);
            consumptionText.setTextColor(getResources().getColor(R.color.bill_record_text_normal));

        }

        currentTab = tab;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinding runs after super.onDestroy; the bound fields are null from here on.
        ButterKnife.unbind(this);
    }
}
