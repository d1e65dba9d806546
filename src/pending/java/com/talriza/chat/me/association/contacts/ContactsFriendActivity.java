/*
 * ContactsFriendActivity lists contacts supplied by a ContactsViewModel. BaseActivity's hooks
 * split the setup: initArguments sets the layout and obtains the view model, initData sets the
 * header and finds the list, and initView starts observing contacts. updateUserList uses both
 * viewModel and recyclerView, so it relies on initArguments and initData having run before the
 * first emission.
 */
package com.talriza.chat.me.association.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.page.BaseActivity;
import app.contacts.viewmodel.ContactsViewModel;
import app.friends.list.FriendsAdapter;

import com.talriza.chat.R;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;

import java.util.List;

public class ContactsFriendActivity extends BaseActivity implements View.OnClickListener {

    private AfRecyclerView recyclerView;
    private FriendsAdapter adapter;
    private ContactsViewModel viewModel;

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contacts_friend);
        findViewById(R.id.backIv).setOnClickListener(this);

        setTranslucentStatus(true);

        // ViewModelProvider scoped to this activity returns the same ContactsViewModel across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(ContactsViewModel.class);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TextView hintTv = findViewById(R.id.headerTitle);
        hintTv.setText(R.string.title_recently_used_contacts);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backIv) {
            onBackPressed();
        }
    }

    @Override
    protected boolean shouldTranslucentStatus() {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // View related
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void initView(Bundle savedInstanceState) {
        viewModel.getContacts().observe(this, list -> updateUserList(list));
    }

    /**
     * The first list creates the adapter, which is also given the view model, and sets the layout
     * manager once. Later lists go through updateUsers, so the same adapter stays attached.
     */
    private void updateUserList(List<AfUserInfo> list) {
        if (adapter == null) {
            adapter = new FriendsAdapter(getApplicationContext(), viewModel, list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateUsers(list);
        }
    }

}
