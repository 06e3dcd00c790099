/*
 * Binds a list of Friend values to RecyclerView cards, each showing a name and a circle-cropped
 * picture loaded by Glide. The adapter keeps the list it is given rather than a copy, so
 * getItemCount and onBindViewHolder read that list as it is at the time of each call.
 */
package ca.lorrolio.maxinran.converstory.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ca.lorrolio.maxinran.converstory.MyApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.converstory.R;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder> {
    private final List<Friend> friends;
    private Context context;

    /**
     * Looks up the picture and name views once when the holder is created, so binding doesn't
     * search the view tree again. The root of friend_item must be a CardView, or the cast throws
     * ClassCastException.
     */
    static class FriendViewHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final ImageView picture;
        final TextView name;

        FriendViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView;
            picture = itemView.findViewById(R.id.friend_pic);
            name = itemView.findViewById(R.id.friend_name);
        }
    }


    public FriendAdapter(List<Friend> friends) {
        this.friends = friends;
    }

    private void loadImage(ImageView imageView, String url) {
        Glide.with(MyApplication.getContext())
                .load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.default_pic))
                .into(imageView);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        // RecyclerView passes positions below getItemCount, so get() stays in range.
        Friend friend = friends.get(position);

        holder.name.setText(friend.getName());
        loadImage(holder.picture, friend.getPictureUrl());
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }

        // attachToRoot is false because RecyclerView adds the item view itself. parent is still
        // passed so the layout's params are resolved against it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friend_item, parent, false);

        return new FriendViewHolder(v);
    }
}
