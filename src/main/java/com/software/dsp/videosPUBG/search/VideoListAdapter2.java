/*
 * Binds search results to rows showing title, channel, date and thumbnail, with favorite,
 * watch-later, play and detail controls. Favorite and watch-later clicks toggle the video's row in
 * their own database and flip the matching entry of the shared flag arrays, which getView reads to
 * pick each icon. Playing a video first records it in the last-queries database, then launches the
 * standalone YouTube player with Constants.apiKey. When the adapter is built from a
 * LiveSearchTask, rendering the last row starts a new task for the next page using the stored page
 * token.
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

import com.squareup.picasso.Picasso;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.software.dsp.videosPUBG.R;
import com.software.dsp.videosPUBG.SeeVideoActivity;
import com.software.dsp.videosPUBG.database.FavoritesDatabase;
import com.software.dsp.videosPUBG.database.LastQueriesDatabase;
import com.software.dsp.videosPUBG.database.WatchLaterDatabase;
import com.software.dsp.videosPUBG.model.VideoItem;

import java.util.ArrayList;

public class VideoListAdapter2 extends ArrayAdapter
{
	private Context context;
	private ArrayList<VideoItem> videos;
	private VideoFlags states;
	private Activity activity;
	private TextView titleView;
	private TextView dateView;
	private TextView channelView;
	private ImageView thumbnailView;
	private ImageButton watchLaterButton, playButton, detailButton, favoriteButton;
	/**
	 * Source of the next-page request; getView replaces it with each new task it starts.
	 */
	private LiveSearchTask loadTask;


	/* constructors */
	public VideoListAdapter2 (final Context context, final ArrayList<VideoItem> videos,
			final VideoFlags states, final Activity activity)
	{
		// This constructor leaves loadTask null, so the list never requests more pages by itself.
		super(context, R.layout.list_view_adapter, videos);
		this.context = context; 
		this.videos = videos;
		this.states = states;
		this.activity = activity;
	}

	public VideoListAdapter2 (LiveSearchTask task)
	{
		// Takes the list, flags, context and activity from the task, so the adapter and the task
		// share the same video list and flag arrays.
		super (task.getContext(), R.layout.list_view_adapter, task.getVideos());
		this.loadTask = task;
		this.context = task.getContext();
		this.videos = task.getVideos();
		this.states = task.getFlags();
		this.activity = task.getActivity();
	}

	/* play video at some position */
	private void playVideo(int position) 
	{
		/* insert queries to last queries database */
		LastQueriesDatabase mHelper2 = 
				new LastQueriesDatabase(activity,"LastQueriesC", null, 1);
		// The video is stored through insertCapped before the player starts, so every play from
		// this list is recorded, whether it comes from the button, thumbnail, title, date or
		// channel name.
		SQLiteDatabase db2 = mHelper2.getWritableDatabase();				
		LastQueriesDatabase.insertCapped(db2, videos.get(position).getTitle(), videos.get(position).getVideoId(),
				videos.get(position).getDate(), videos.get(position).getChannelName(),
				videos.get(position).getImageUrl(), videos.get(position).getChannelId());
		
		/* set video searching intent */
		Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, 
				Constants.apiKey, videos.get(position).getVideoId(), 0, true, false);
		// The player intent starts at 0 ms, with autoplay on and lightbox mode off.
		activity.startActivity(intent);
	}

	public VideoItem getVideo(int position)
	{
		return videos.get(position);
	}

	public void setStates(VideoFlags mState)
	{
		// The new flags must be at least as long as the video list and aligned with it, because
		// getView indexes every flag array by row position.
		states = mState;
	}

	@Override
	public int getCount() 
	{
		return videos.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return getVideo(position);
	}

	@Override
	public long getItemId(final int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		/* create and refresh our view */
		if (convertView == null) {
			// A null convertView means there is nothing to recycle. A recycled row gets all its
			// texts, icons and listeners overwritten below.
			LayoutInflater mInflater= (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.list_view_adapter, null);
		}

		/* get the references of views */
		TextView titleText = (TextView) convertView.findViewById(R.id.lstTextTitle);
		TextView channelText = (TextView) convertView.findViewById(R.id.lstTextChannel);
		TextView dateText = (TextView) convertView.findViewById(R.id.lstTextDate);
		ImageView thumbnail = (ImageView) convertView.findViewById(R.id.lstImageView);

		/* set information to the views */
		titleText.setText(videos.get(position).getTitle());
		channelText.setText(videos.get(position).getChannelName());
		dateText.setText(videos.get(position).getDate());
		Picasso.with(context).load(videos.get(position).getImageUrl()).into(thumbnail);

		favoriteButton = (ImageButton) convertView.findViewById(R.id.btnAddFavVideo);
		// Icons follow the flag arrays rather than the database, so each toggle below updates the
		// flag as well as the table.
		favoriteButton.setImageResource(states.getFavoriteFlags()[position] ? 
				R.drawable.ic_fav : R.drawable.ic_no_fav);
		favoriteButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(final View v) 
			{
				ImageButton mButton;
				SQLiteDatabase db;

				/* gets the data repository in write mode */
				FavoritesDatabase mHelper = new FavoritesDatabase(activity, "favorite", null, 1);
				// A new helper and writable connection are opened per click; isBlank rejects only
				// a null handle.
				db = mHelper.getWritableDatabase();

				if (!AppUtils.isBlank(db))
				{
					Cursor c = FavoritesDatabase.findByVideoId(db, videos.get(position).getVideoId());
					mButton = (ImageButton) v.findViewById(R.id.btnAddFavVideo);

					// Zero rows for this video id means it is not a favorite yet, so it is
					// inserted with title, id, date, channel, image and channel id; one or more
					// rows means it is removed. For example, a second click on the same row finds
					// the row inserted by the first click and deletes it.
					if (c.getCount() < 1)
					{
						String title = videos.get(position).getTitle();
						String channel = videos.get(position).getChannelName();                               	
						FavoritesDatabase.insert(db, title, videos.get(position).getVideoId(),
								videos.get(position).getDate(), channel,
								videos.get(position).getImageUrl(), videos.get(position).getChannelId());
						mButton.setImageResource(R.drawable.ic_fav);
						// Keeps the icon right when the row is rebound after scrolling.
						states.getFavoriteFlags()[position] = true;

					}
					else
					{     	
						FavoritesDatabase.deleteByVideoId(db, videos.get(position).getVideoId());
						mButton.setImageResource(R.drawable.ic_no_fav);
						states.getFavoriteFlags()[position] = false;
					}
					c.close();
					db.close();
				}
			}
		});

		watchLaterButton = (ImageButton) convertView.findViewById(R.id.btnWatchLater);
		watchLaterButton.setImageResource(states.getWatchLaterFlags()[position] ?
				R.drawable.ic_watch_later : R.drawable.ic_no_watch_later);
		watchLaterButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v) 
			{
				ImageButton mButton;
				SQLiteDatabase db;

				/* gets the data repository in write mode */
				WatchLaterDatabase mHelper = new
						WatchLaterDatabase(activity, "watchLater", null, 1);
				db = mHelper.getWritableDatabase();

				if (!AppUtils.isBlank(db)) 
				{
					Cursor c = WatchLaterDatabase.findByVideoId(db, videos.get(position).getVideoId());
					mButton = (ImageButton) v.findViewById(R.id.btnWatchLater);

					// This is the same toggle as for favorites, run against the watch-later table
					// and flag array.
					if (c.getCount() < 1) 
					{
						String title = videos.get(position).getTitle();
						String channel = videos.get(position).getChannelName();
						WatchLaterDatabase.insert(db, title, videos.get(position).getVideoId(),
								videos.get(position).getDate(), channel,
								videos.get(position).getImageUrl(), videos.get(position).getChannelId());
						mButton.setImageResource(R.drawable.ic_watch_later);
						states.getWatchLaterFlags()[position] = true;		
					}
					else
					{
						WatchLaterDatabase.deleteByVideoId(db, videos.get(position).getVideoId());
						mButton.setImageResource(R.drawable.ic_no_watch_later);
						states.getWatchLaterFlags()[position] = false;
					}
					c.close();
					db.close();
				} 
			}
		});

		/* set play button */
		playButton = (ImageButton) convertView.findViewById(R.id.btnPlayVideo);
		playButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v) 
			{
				/* play video */
				playVideo(position);
			}
		});

		/* set detail button */
		detailButton = (ImageButton) convertView.findViewById(R.id.btnVideoDetail);
		detailButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(final View v) 
			{
				/* open activity to see video detail */
				Intent intent = new Intent (activity, SeeVideoActivity.class);	
				intent.putExtra("title", videos.get(position).getTitle());
				intent.putExtra("channel", videos.get(position).getChannelName());
				intent.putExtra("idVideo", videos.get(position).getVideoId());
				intent.putExtra("date", videos.get(position).getDate());
				intent.putExtra("urlImage", videos.get(position).getImageUrl());
				intent.putExtra("idChannel", videos.get(position).getChannelId());
				// Started for a result, so the outcome arrives in the activity's onActivityResult
				// with request code 0.
				activity.startActivityForResult(intent, 0);
			}
		});

		/* set click listener for video thumbnail */
		thumbnailView = (ImageView) convertView.findViewById(R.id.lstImageView);
		thumbnailView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(final View v) 
			{
				/* play video */
				playVideo(position);
			}
		});

		/* set click listener for video title */
		titleView = (TextView) convertView.findViewById(R.id.lstTextTitle);
		titleView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v) 
			{
				/* play video */
				playVideo(position);
			}
		});

		/* set click listener for video date */
		dateView = (TextView) convertView.findViewById(R.id.lstTextDate);
		dateView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(final View v) 
			{
				/* play video */
				playVideo(position);
			}
		});

		/* set click listener for video channel name */
		channelView = (TextView) convertView.findViewById(R.id.lstTextChannel);
		channelView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(final View v) 
			{
				/* play video */
				playVideo(position);
			}
		});

		/* load the next page when the last row is shown and the page token is not empty */
		if (position == getCount() - 1 && loadTask != null &&
				!AppUtils.isBlank(loadTask.getPageToken()))
		{
			// The new task reuses the same video list, list view, adapter, flags, order, id lists
			// and query, and passes the current page token. Replacing loadTask means the next
			// check reads the new task's page token. For example, with 20 videos, binding position
			// 19 starts the request, while a null token, or one that isBlank treats as blank,
			// stops paging.
			loadTask = new LiveSearchTask(loadTask.getActivity(), loadTask.getContext(),
					loadTask.getVideos(), loadTask.getListView(), loadTask.getAdapter(),
					loadTask.getFlags(), null,
					loadTask.getOrder(),loadTask.getPageToken(),
					loadTask.getFavoriteIds(), loadTask.getWatchLaterIds(),
					loadTask.getQuery());
			loadTask.execute();
		} 
		return convertView;
	}
}
