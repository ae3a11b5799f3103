/*
 * Binds channels to rows that show each channel's name and thumbnail and carry follow, videos,
 * detail and share controls. getView fills a recycled or new row for a position and wires
 * listeners that capture that position. The follow control writes to the favorite-channel database
 * and mirrors the result into the shared followed-flag array, so rows redrawn later show the saved
 * state. Opening a channel, listing its videos and sharing it all go through the activity passed
 * in.
 */
package com.software.dsp.videosPUBG.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.software.dsp.videosPUBG.R;
import com.software.dsp.videosPUBG.SeeChannelActivity;
import com.software.dsp.videosPUBG.VideoListActivity;
import com.software.dsp.videosPUBG.database.FavoriteChannelDatabase;
import com.software.dsp.videosPUBG.model.Channel;

import java.util.ArrayList;

/**
 * Adapter over a channel list. Row i reads channels[i] and states.getFollowedFlags()[i], so the flag
 * array must be at least as long as the list and stay aligned with it by index.
 */
public class ChannelListAdapter extends ArrayAdapter
{
	private Context context;
	private ArrayList<Channel> channels;
	private VideoFlags states;
	private Activity activity;
	/**
	 * These view fields are reassigned on every getView call and hold only the last row bound;
	 * each listener relies on the position captured at binding time instead.
	 */
	private ImageView channelImage;
	private TextView channelNameView;
	private ImageButton likeButton, detailButton, videosButton, shareButton;


	/* constructor */
	public ChannelListAdapter(Context context, ArrayList<Channel> channels, VideoFlags states, Activity activity) 
	{
		super(context, R.layout.list_view_channel_adapter, channels);
		this.context = context;
		this.channels = channels;
		this.states = states;
		this.activity = activity;
	}

	/* this method start the visualize the channel activity for channels at some position */
	private void openChannel(final int position)
	{
		// Passes the channel id and name as extras. The detail button, the thumbnail and the name
		// all open the same screen through this method.
		Intent intent = new Intent(activity, SeeChannelActivity.class);
		intent.putExtra("idChannel", channels.get(position).getId());
		intent.putExtra("channelName", channels.get(position).getName());
		activity.startActivity(intent);
	}

	/* returns the channel at some position */
	public Channel getChannel(final int position)
	{
		return channels.get(position);
	}

	@Override
	public int getCount()
	{
		return channels.size();
	}

	@Override
	public Object getItem(final int position)
	{
		return getChannel(position);
	}

	@Override
	public long getItemId(final int position)
	{
		// Ids are row positions, so they change if the list is reordered or shortened.
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent)
	{
		/* seek view */
		if (view == null) {
			// A null view means there is no row to recycle. Otherwise the old row is reused, and
			// every text, icon and listener is overwritten below, so nothing from the previous
			// channel remains.
			LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_view_channel_adapter,
					null);
		}
		
		/* set channel name to the text view */ 
		TextView nameText = (TextView) view.findViewById(R.id.lstTextChannel);
		nameText.setText(channels.get(position).getName());
		
		/* set channel image */
		ImageView channelThumbnail = (ImageView) view.findViewById(R.id.imageChannelView);
		Picasso.with(context).load(channels.get(position).getImageUrl()).into(channelThumbnail);
		
		/* set like channel button */
		likeButton = (ImageButton) view.findViewById(R.id.btnLikeChannel);
		// The icon comes from the flag array, not the database, so the flag must be kept in step
		// with every insert or delete.
		likeButton.setImageResource(states.getFollowedFlags()[position] ? 
				R.drawable.ic_like : R.drawable.ic_no_like);
		likeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v)
			{
				ImageButton mButton;
				SQLiteDatabase db;
				
				/* Gets the data repository in write mode */
				FavoriteChannelDatabase mHelper = 
						new FavoriteChannelDatabase(activity, "FavoriteChannelC", null, 1);		
				// A fresh helper and writable connection are opened on each click and closed after
				// the toggle.
				db = mHelper.getWritableDatabase();
				
				// isBlank is false for any non-null object, so this skips the toggle only when no
				// database handle was returned.
				if (!AppUtils.isBlank(db)) 
				{
					Cursor c = FavoriteChannelDatabase.findByChannelId(db, channels.get(position).getId());
					// v is the clicked button itself; findViewById returns the view itself when
					// its id matches.
					mButton = (ImageButton) v.findViewById(R.id.btnLikeChannel);
						
					// No stored row for this channel id means it is not followed yet, so the click
					// follows it; otherwise it unfollows. For example, a channel already stored
					// gives a count of 1, is deleted, and its flag becomes false.
					if (c.getCount() < 1) 
					{
						FavoriteChannelDatabase.insert(db, channels.get(position).getId(), 
								channels.get(position).getName(),
								channels.get(position).getImageUrl());
						mButton.setImageResource(R.drawable.ic_like);
						// Updating the flag keeps the icon correct when this row is rebound after
						// scrolling.
						states.getFollowedFlags()[position] = true;
						Toast.makeText(activity, activity.getString(
								R.string.channel_detail_follow), Toast.LENGTH_SHORT).show();
					}
					else
					{
						FavoriteChannelDatabase.deleteByChannelId(db, channels.get(position).getId());
						mButton.setImageResource(R.drawable.ic_no_like);
						states.getFollowedFlags()[position] = false;
						Toast.makeText(activity, activity.getString(
								R.string.channel_detail_no_follow), Toast.LENGTH_SHORT).show();
					}		
				c.close();
				db.close();
				} 
			}
		});

		/* set channel videos button */
		videosButton = (ImageButton) view.findViewById(R.id.btnChannelVideos);
		videosButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v)
			{
				/* set searching preferences and open video list activity */
				Intent intent = new Intent (activity, VideoListActivity.class);
				intent.putExtra("idChannel", channels.get(position).getId());
				// The channel id and the fixed value "date" under spinnerFreeSearch are the only
				// inputs sent to the video list.
				intent.putExtra("spinnerFreeSearch", "date");
				activity.startActivity(intent);
			}
		});

		/* set detail button */
		detailButton = (ImageButton) view.findViewById(R.id.btnChannelDetail);
		detailButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v)
			{
				/* open the channel activity */
				openChannel(position);
			}
		});

		/* set share button */
		shareButton = (ImageButton) view.findViewById(R.id.btnShareChannel);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v)
			{
				/* open share intent */
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, channels.get(position).getName());
				// The shared text is Constants.channelUrlPrefix followed by the channel id, with
				// the channel name as the subject.
				sendIntent.putExtra(Intent.EXTRA_TEXT, Constants.channelUrlPrefix +
						channels.get(position).getId());
				activity.startActivity(Intent.createChooser(sendIntent, activity.getString(
						R.string.global_share)));
			}
		});

		/* set click listener for channel thumbnail */
		channelImage = (ImageView) view.findViewById(R.id.imageChannelView);
		channelImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v)
			{
				/* open activity of channel */
				openChannel(position);			
			}
		});

		/* set click listener for channel name */
		channelNameView = (TextView) view.findViewById(R.id.lstTextChannel);
		channelNameView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v)
			{
				/* open activity of channel */
				openChannel(position);			
				}
		});
		return view;
	}
}
