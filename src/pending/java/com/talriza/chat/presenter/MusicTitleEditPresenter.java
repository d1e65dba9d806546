/*
 * Sends a music title edit through a MusicEditRepository and reports success or error to a view of
 * type ErrorCallback.
 */
package com.talriza.chat.presenter;

import com.talriza.chat.model.MusicEditDataSource;
import com.talriza.chat.model.MusicEditRepository;
import com.talriza.chat.ui.view.ErrorCallback;

public class MusicTitleEditPresenter extends BasePresenter<ErrorCallback>{

    private MusicEditRepository dataSource=new MusicEditRepository(new MusicEditDataSource.MusicEditCallback() {
        @Override
        public void onEditSuccess() {
            if(isViewAttached()){
                getView().onEditSuccess();
            }
        }

        @Override
        public void onError(int code, String msg) {
            if(isViewAttached()){
                getView().showError(code,msg);
            }
        }
    });

    /**
     * The id and new title go to the repository unchanged, and only while a view is attached; the
     * outcome returns through onEditSuccess or onError.
     */
    public void editMusicTitle(String musicId, String editMusicTitle){
        if(isViewAttached()){
            dataSource.editMusicTitle(musicId,editMusicTitle);
        }
    }

}
