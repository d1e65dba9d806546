package app.contacts.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.w_2;

import app.user.info.UserInfoCallback;
import app.userlist.UserListLoader;

import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import java.util.List;

public class ContactsViewModel extends ViewModel implements UserInfoCallback {

    private UserListLoader contactsLoader;
    private w_2<List<AfUserInfo>> contactsLiveData = new w_2<>();

    public ContactsViewModel() {
        contactsLoader = new UserListLoader(this);
        contactsLoader.startLoading();
    }

    public LiveData<List<AfUserInfo>> getContacts(){
        return contactsLiveData;
    }

    @Override
    public void onUserInfo(List<AfUserInfo> data) {
        AfUserInfo contactInLannetro = new AfUserInfo();
        contactInLannetro.name = "Contacts in Lannetro";
        AfUserInfo invite = new AfUserInfo();
        invite.name = "Invite friend from contacts";
        data.add(0, contactInLannetro);
        data.add(invite);
        contactsLiveData.l(data);
    }
}
