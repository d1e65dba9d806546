/*
 * Exposes the contact list as LiveData, starts loading it through a UserListLoader as soon as the
 * view model is created, and wraps each result with two fixed entries.
 */
package app.contacts.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.user.info.UserInfoCallback;
import app.userlist.UserListLoader;

import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import java.util.List;

public class ContactsViewModel extends ViewModel implements UserInfoCallback {

    private UserListLoader contactsLoader;
    private MutableLiveData<List<AfUserInfo>> contactsLiveData = new MutableLiveData<>();

    public ContactsViewModel() {
        // The loader reports back through onUserInfo on this object, so observers never have to
        // request a load.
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
        // The passed list is changed in place, with a header entry first and an invite entry last,
        // so an empty result still shows two items; postValue lets the loader deliver from any
        // thread.
        data.add(0, contactInLannetro);
        data.add(invite);
        contactsLiveData.postValue(data);
    }
}
