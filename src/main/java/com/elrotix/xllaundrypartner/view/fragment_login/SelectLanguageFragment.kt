/*
 * Shows a fixed list of two languages in a RecyclerView and registers itself as the adapter's
 * selection listener. Choosing any row replaces this screen with SignInFragment; the chosen
 * position is not used.
 */
package com.elrotix.xllaundrypartner.view.fragment_login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.model.SelectLanguageModel
import com.elrotix.xllaundrypartner.view.adapter.SelectLanguageAdapter

import kotlinx.android.synthetic.main.fragment_select_language.*

import java.util.ArrayList

class SelectLanguageFragment : BaseFragment(), SelectLanguageAdapter.selectLanguageModelOnClick {

    lateinit var selectLanguageView: View;
    lateinit var selectLanguageAdapter: SelectLanguageAdapter
    var SelectLanguageArray: ArrayList<SelectLanguageModel> = ArrayList();
    var index: Int = -1;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        selectLanguageView = inflater.inflate(R.layout.fragment_select_language, container, false);
        return selectLanguageView;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView();
    }

    private fun initView() {
        setData();
        setAdapter();
    }

    private fun setData() {
        // The list is a field that lives as long as the fragment, so clearing it first stops a
        // second onViewCreated from showing duplicate rows.
        SelectLanguageArray.clear()
        SelectLanguageArray.add(SelectLanguageModel("English"));
        SelectLanguageArray.add(SelectLanguageModel("Spanish"))
    }

    private fun setAdapter() {
        selectLanguageAdapter = SelectLanguageAdapter(SelectLanguageArray);
        rvSelectLanguage.setAdapter(selectLanguageAdapter);
        // The listener is registered only after the adapter is attached, so onLanguageSelected
        // works only for adapters created here.
        selectLanguageAdapter.setSelectLanguageListner(this);
    }

    override fun onLanguageSelected(view: SelectLanguageAdapter.ServiceViewHolder, position: Int) {
        // Every position leads to the same screen, whichever language was tapped.
        replaceFragment(SignInFragment(), true, false)
    }
}
