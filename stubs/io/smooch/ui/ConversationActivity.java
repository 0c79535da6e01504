// Stand-in for the Smooch chat SDK's conversation screen (io.smooch.ui), which the registry does
// not serve. It shows the current user's conversation (fragment "ConversationFragment": the
// message list, the input Smooch_inputText, Smooch_btnSend and Smooch_btnMenu) and sends what the
// user types.
package io.smooch.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelia.riva.R;

import java.util.ArrayList;
import java.util.List;

import io.smooch.core.Message;
import io.smooch.core.Smooch;
import io.smooch.core.User;
import io.smooch.ui.widget.BackEventEditText;

public class ConversationActivity extends AppCompatActivity {

    public static void show(Context context) {
        Intent intent = new Intent(context, ConversationActivity.class);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Smooch.getConversation() == null) Smooch.init(getApplication());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ConversationFragment(), "ConversationFragment")
                    .commitNow();
        }
    }

    public static class ConversationFragment extends Fragment {
        private final List<Message> messages = new ArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private RecyclerView list;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            RelativeLayout root = new RelativeLayout(context);
            ImageButton menu = new ImageButton(context);
            menu.setId(R.id.Smooch_btnMenu);
            menu.setImageResource(android.R.drawable.ic_menu_more);
            ImageButton send = new ImageButton(context);
            send.setId(R.id.Smooch_btnSend);
            send.setImageResource(android.R.drawable.ic_menu_send);
            BackEventEditText input = new BackEventEditText(context);
            input.setId(R.id.Smooch_inputText);
            input.setHint("Type a message");
            list = new RecyclerView(context);
            list.setId(R.id.scrollView);
            list.setLayoutManager(new LinearLayoutManager(context));
            list.setAdapter(new MessageAdapter());

            RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            menuParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sendParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            sendParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            inputParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            inputParams.addRule(RelativeLayout.END_OF, R.id.Smooch_btnMenu);
            inputParams.addRule(RelativeLayout.START_OF, R.id.Smooch_btnSend);
            RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listParams.addRule(RelativeLayout.ABOVE, R.id.Smooch_inputText);
            root.addView(menu, menuParams);
            root.addView(send, sendParams);
            root.addView(input, inputParams);
            root.addView(list, listParams);

            send.setOnClickListener(v -> {
                String text = input.getText() == null ? "" : input.getText().toString().trim();
                if (text.isEmpty()) return;
                Message message = new Message(text, User.getCurrentUser().getFirstName(), null);
                Smooch.getConversation().sendMessage(message);
                messages.add(message);
                list.getAdapter().notifyItemInserted(messages.size() - 1);
                input.setText("");
            });
            load();
            return root;
        }

        private void load() {
            new Thread(() -> {
                try {
                    List<Message> loaded = Smooch.getConversation().getMessages();
                    main.post(() -> {
                        messages.clear();
                        messages.addAll(loaded);
                        if (list != null) list.getAdapter().notifyDataSetChanged();
                    });
                } catch (Exception ignored) {
                    // The list stays as it is when the chat service cannot be reached.
                }
            }).start();
        }

        private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView text = new TextView(parent.getContext());
                text.setPadding(24, 12, 24, 12);
                return new RecyclerView.ViewHolder(text) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(messages.get(position).getText());
            }

            @Override
            public int getItemCount() {
                return messages.size();
            }
        }
    }
}
