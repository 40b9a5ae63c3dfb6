/*
 * Shows a paged list of bills, either recharge history or purchase history depending on the flag
 * passed to the constructor. The pull-to-refresh list works in both directions: pulling down
 * resets page to 1, pulling up asks for the next page, and each request is posted with max set to
 * 15. On a 200 response, page 1 replaces the contents of the shared bills list and later pages are
 * appended, after which updateView shows the empty-state view whenever that list is empty.
 */
package com.calnenex.snapecg.user.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dallatec.public_library.common.pullrefresh.PullToRefreshBase;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.BillAdapter;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.BillBean;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.ResponseAnalysisHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 描述 ：我的账户列表Fragment
 *
 */
@SuppressLint("ValidFragment")
public class BillFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    @Bind(R.id.lv_bill)
    PullToRefreshListView billList;
    @Bind(R.id.no_data_layout)
    View noDataLayout;
    private ListView listView;
    private BillAdapter adapter;
    private boolean recharge = false;
    private ArrayList<BillBean> bills = new ArrayList<>();
    /**
     * 1-based index of the last page requested; pull-down resets it to 1 and pull-up increments it
     * before sending.
     */
    private int page = 1;

    @SuppressLint("ValidFragment")
    public BillFragment(boolean recharge) {
        this.recharge = recharge;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill, container, false);
        // Binding must come before setupList and updateView, which dereference billList and
        // noDataLayout.
        ButterKnife.bind(this, view);
        setupList();
        // Runs before any response arrives, so the no-data layout shows at first unless bills
        // still holds rows from an earlier view of this fragment.
        updateView();
        return view;
    }

    private void setupList() {
        billList.setMode(PullToRefreshBase.Mode.BOTH);
        billList.setOnRefreshListener(this);
        listView = billList.getRefreshableView();

        adapter = new BillAdapter(getActivity(), bills);
        listView.setAdapter(adapter);
        billList.setRefreshing(true);
    }

    private void updateView() {
        adapter.setData(bills);
        if (bills == null || bills.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls billList, which is why the request callbacks check it before calling
        // onRefreshComplete.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Old rows are cleared only when the page-1 response succeeds, so a failed refresh keeps
        // the current list on screen.
        page = 1;
        if (recharge) {
            loadRechargeHistory(page);
        } else {
            loadPurchaseHistory(page);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // For example, after pages 1 and 2 have loaded, page becomes 3 and the request asks for
        // page=3 with max=15.
        page++;
        if (recharge) {
            loadRechargeHistory(page);
        } else {
            loadPurchaseHistory(page);
        }
    }

    private void loadRechargeHistory(int pageIndex) {
        PostRequest request = OkGo.post(EcgUrl.GET_RECHARGE_HISTORY);
        request.tag(self)
                .params("page", pageIndex)
                .params("max", 15)
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onAfter(BaseResult result, Exception e) {
                        super.onAfter(result, e);
                        if (billList != null) {
                            billList.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onSuccess(BaseResult result, Call call, Response response) {
                        if (isCode200()) {
                            // pageIndex is the captured argument, not the field, so a later pull
                            // cannot change which page this response is treated as.
                            if (pageIndex == 1) {
                                bills.clear();
                                updateView();
                            }
                            // A null or empty page leaves bills unchanged and shows the
                            // no-more-data toast; on page 1 this leaves the no-data layout
                            // visible.
                            ArrayList<BillBean> billBeens = ResponseAnalysisHelper.getRechargList(getResponseData());
                            if (billBeens != null && billBeens.size() > 0) {
                                bills.addAll(billBeens);
                                updateView();
                            } else {
                                showToast(R.string.no_more_data);
                            }
                        }
                    }
                });
    }

    private void loadPurchaseHistory(int pageIndex) {
        // Same flow as loadRechargeHistory, but against the purchase endpoint and parsed with
        // getSearchOrderList.
        PostRequest request = OkGo.post(EcgUrl.GET_PURCHASE_HISTORY);
        request.tag(self)
                .params("max", 15)
                .params("page", pageIndex)
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onAfter(BaseResult result, Exception e) {
                        super.onAfter(result, e);
                        if (billList != null) {
                            billList.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onSuccess(BaseResult result, Call call, Response response) {
                        if (isCode200()) {
                            if (pageIndex == 1) {
                                bills.clear();
                                updateView();
                            }
                            ArrayList<BillBean> billBeens = ResponseAnalysisHelper.getSearchOrderList(getResponseData());
                            if (billBeens != null && billBeens.size() > 0) {
                                bills.addAll(billBeens);
                                updateView();
                            } else {
                                showToast(R.string.no_more_data);
                            }
                        }
                    }
                });
    }
}
