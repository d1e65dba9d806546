/*
 * Shows one help entry: newInstance puts a HelperInfo into the arguments under "Metadata", and
 * onCreateView reads it back to fill the question and answer views plus a description view found
 * in the host activity. The back button hands off to the activity's onBackPressed, and the report
 * button adds a FeedbackEditorFragment built from the same HelperInfo. The created view is wrapped
 * by attachToSwipeBack before being returned.
 */
package ui.qafragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.ui.BaseSwipeBackFragment;
import com.talriza.chat.me.setting.common.bean.HelperInfo;

import feedback.FeedbackEditorFragment;

public class QuestionAnswerFragment extends BaseSwipeBackFragment implements View.OnClickListener {
    private HelperInfo helperInfo = null;
    private TextView mTitleDescription;

    public static QuestionAnswerFragment newInstance(HelperInfo data) {
        QuestionAnswerFragment fragment = new QuestionAnswerFragment();
        // With null data no arguments are set, so onCreateView logs an error and leaves the texts
        // unset.
        if (data != null) {
            Bundle arg = new Bundle();
            arg.putSerializable("Metadata", data);
            fragment.setArguments(arg);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_answer, container, false);
        Activity activity = getActivity();
        if (activity != null) {
            // Looked up in the activity's hierarchy, not in the inflated view, so it is null
            // unless the activity layout contains it, and is then skipped.
            mTitleDescription = activity.findViewById(R.id.fb_description);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            helperInfo = (HelperInfo)bundle.getSerializable("Metadata");
        }

        if (helperInfo != null) {
            if (mTitleDescription != null) mTitleDescription.setText(helperInfo.getDescription());

            TextView qaTV = view.findViewById(R.id.qa_content);
            qaTV.setText(helperInfo.getAnswer());

            TextView qaQuestionTV = view.findViewById(R.id.qa_question);
            qaQuestionTV.setText(helperInfo.getQuestion());
        } else {
            LogUtils.errorWithTag("QAFragment", "mData is null");
        }

        // Both listeners are set even when no HelperInfo was found, so the report button can pass
        // a null HelperInfo on.
        view.findViewById(R.id.qa_back_view).setOnClickListener(this);
        view.findViewById(R.id.qa_report).setOnClickListener(this);

        return attachToSwipeBack(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qa_back_view:
                // getActivity is null once the fragment is detached, and then the tap does
                // nothing.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }

                break;
            case R.id.qa_report:
                addFragment(FeedbackEditorFragment.newInstance(helperInfo), 2131361906);

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getClsName() {
        return "QuestionAnswerFragment";
    }
}
