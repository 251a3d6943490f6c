/*
 * Shows a help screen with a horizontal strip of categories above a list of entries, filtered by
 * the selected category. On create, an empty static helps list triggers a JSON array request
 * through the application's Volley queue, to a URL chosen by the saved language. Otherwise the
 * lists already loaded are reused. From each element the title, content and category are read, and
 * entries with any empty field are dropped. Distinct category names are collected in first-seen
 * order, then a synthetic category is put at index 0 and selected. On a network error or a
 * malformed answer, LocalDbTask parses Volley's cached copy of that URL in the background and
 * swaps its lists in on the main thread.
 */
package com.teltaro;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.teltaro.application.MainApplication;
import com.teltaro.config.AppConstants;
import com.teltaro.model.ReminderState;
import com.teltaro.model.TranslationEntry;
import com.teltaro.utils.LocaleHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener
{
	private HelpAdapter helpAdapter;
	private CategoryAdapter categoryAdapter;
	/**
	 * Static, so the loaded entries outlive this activity and a later onCreate can skip the
	 * network; both adapters and selectCategory read it directly.
	 */
	public static List<TranslationEntry> helps = new ArrayList<>();
	public static List<ReminderState> categories = new ArrayList<>();
	/**
	 * Rows shown by helpAdapter; selectCategory rebuilds it on each selection, and onCreate
	 * empties it because an earlier instance may have left rows here.
	 */
	private static List<TranslationEntry> filteredHelps = new ArrayList<>();
	/**
	 * Banner used for waiting, error and empty messages; showAlert fills it and hideAlert resets
	 * it.
	 */
	private RelativeLayout alertContainer;
	private ImageView      alertIcon;
	private TextView       alertText;
	private ImageButton aboutButton;

	/**
	 * Runs once when the class loads, before any instance inflates views, so AppCompat can resolve
	 * vector drawables referenced from resources.
	 */
	static
	{
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * position indexes categories, and index 0 is the synthetic category added after loading; for
	 * any other position categories.get throws when it is out of range.
	 */
	private void selectCategory(int position)
	{
		// The list is only appended to below, so the previous selection's rows must go first.
		filteredHelps.clear();
		// Any shown list replaces the wait or error banner, even when the chosen category turns
		// out to have no rows.
		hideAlert();
		// Leaves exactly one category flagged, which CategoryViewHolder.bind uses to pick the
		// selected colours.
		for (int k = 0; k < categories.size(); k++)
		{
			if (k == position)
			{
				categories.get(k).setSelected(true);
			} else
			{
				categories.get(k).setSelected(false);
			}
		}
		ReminderState cat;
		if (position == 0)
		{ // The first category lists the first entries of every category
			// The bound is inclusive, so up to AppConstants.newCategoryMaxIndex + 1 entries are shown;
			// with a value of 9, indices 0 through 9 give ten rows.
			for (int i = 0; i < helps.size() && i <= AppConstants.newCategoryMaxIndex; i++)
			{
				filteredHelps.add(helps.get(i));
			}
		} else
		{
			// For example, with categories ["New", "A", "B"], position 2 keeps only entries whose
			// category is "B", in their loaded order.
			cat = categories.get(position);
			for (int i = 0; i < helps.size(); i++)
			{
				// Entries are grouped by their "category" field, stored through setCategory, so a
				// category matches when that text equals the category name exactly.
				if (helps.get(i).getCategory().equals(cat.getName()))
				{
					filteredHelps.add(helps.get(i));
				}
			}
		}

		// Both adapters read the static lists directly, so they only need a full refresh after the
		// lists change.
		if (categoryAdapter != null && categories.size() > 0)
		{
			categoryAdapter.notifyDataSetChanged();
		}
		if (helpAdapter != null)
		{
			helpAdapter.notifyDataSetChanged();
		}
	}

	// The type code selects the icon shown next to the message
	private void showAlert(String message, int type)
	{
		alertText.setText(message);
		alertContainer.setVisibility(View.VISIBLE);
		// 301 is the wait icon used while loading, 302 marks errors, and any unlisted code, such
		// as the 300 used for an empty cache, falls to the generic alert icon.
		if (type == 302)
		{
			alertIcon.setImageResource(R.drawable.my_ic_error_dark_48dp);
		} else if (type == 301)
		{
			alertIcon.setImageResource(R.drawable.my_ic_wait_dark_48dp);
		} else if (type == 303)
		{
			alertIcon.setImageResource(R.drawable.my_ic_help_dark_48dp);
		} else if (type == 304)
		{
			alertIcon.setImageResource(R.drawable.my_ic_save_dark_48dp);
		} else
		{
			alertIcon.setImageResource(R.drawable.my_ic_alert_dark_48dp);
		}
	}

	/**
	 * Returns the banner to its default: no text, the generic icon, and no space taken in the
	 * layout.
	 */
	private void hideAlert()
	{
		alertText.setText("");
		alertIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.my_ic_alert_dark_48dp));
		alertContainer.setVisibility(View.GONE);
	}

	/**
	 * Only succeeds or fails through the two listeners, which run on the main thread; success
	 * parses here, while any error hands over to loadLocalDb.
	 */
	private void loadRemoteHelp()
	{
		showAlert(getString(R.string.warn_please_wait_db), 301);
		String   url;
		JsonArrayRequest jsObjRequest;
		String   lang = LocaleHelper.getSavedLanguage(this);
		// The saved language "ar" in any letter case picks the Arabic URL; every other value,
		// English included, picks the English one.
		if (lang.equalsIgnoreCase("ar"))
		{
			url = AppConstants.helpArJsonUrl;
		} else
		{
			url = AppConstants.helpEnJsonUrl;
		}
		// Request the help entries as a JSON array from the provided URL.
		jsObjRequest = new JsonArrayRequest(url,
			new Response.Listener<JSONArray>()
			{
				@Override
				public void onResponse(JSONArray response)
				{
					JSONObject obj;
					TranslationEntry entry;
					try
					{
						// An answer replaces what an earlier one loaded, so a screen turned while
						// its request was pending does not list the entries twice.
						helps.clear();
						categories.clear();
						for (int i = 0; i < response.length(); i++)
						{
							obj   = (JSONObject) response.get(i);
							entry = new TranslationEntry();
							// getString throws JSONException when a key is missing, so one bad
							// element sends the whole response to the catch below.
							entry.setTitle(obj.getString("title"));
							entry.setContent(obj.getString("content"));
							entry.setCategory(obj.getString("category"));
							// Elements with an empty title, content or category are dropped
							// silently and add no category.
							if (entry.getContent() != null && entry.getTitle() != null && entry.getCategory() != null && !entry.getContent().equals("") && !entry.getTitle().equals("") && !entry.getCategory().equals(""))
							{
								helps.add(entry);
								boolean found = false;
								// A linear search keeps category names unique and in the order
								// they first appear.
								for (int j = 0; j < categories.size(); j++)
								{
									if (categories.get(j).getName().equals(entry.getCategory()))
									{
										found = true;
										break;
									}
								}
								if (!found)
								{
									ReminderState category = new ReminderState();
									category.setName(entry.getCategory());
									categories.add(category);
								}
							}
						}
						// Added after the scan, so the duplicate check never compares against it,
						// and at index 0, so real categories shift to 1..n as selectCategory
						// expects. An empty response still gets it and shows an empty list.
						ReminderState newCategory = new ReminderState();
						newCategory.setName(getString(R.string.new_category));
						categories.add(0, newCategory);
						selectCategory(0);
					} catch (JSONException ex)
					{
						ex.printStackTrace();
						// A malformed response falls back to the cached copy of the same URL;
						// entries added before the failing index are dropped first.
						helps.clear();
						categories.clear();
						loadLocalDb();
					}
				}
			},
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// A failed request (no network, timeout, error status) also tries the cached
					// copy.
					loadLocalDb();
				}
			});
		// Add the request to the RequestQueue.
		MainApplication.getInstance().addToRequestQueue(jsObjRequest);
	}


	/**
	 * finish removes the help screen so that returning from MainActivity does not land here again.
	 */
	private void openMainActivity()
	{
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}


	/**
	 * An AsyncTask instance runs only once, so each fallback creates a new one; the argument is
	 * not read by doInBackground.
	 */
	private void loadLocalDb()
	{
		new LocalDbTask().execute("");
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wrapping happens before onCreate, so every getString in this activity reads resources
		// through the wrapped context.
		super.attachBaseContext(LocaleHelper.wrap(newBase));
	}


	@Override
	public void onBackPressed()
	{
		// Back, and the toolbar's up arrow through onBackPressed, go to MainActivity instead of
		// the previous screen.
		openMainActivity();
	}

	@Override
	public void onClick(View view)
	{
		// Only aboutButton registers this activity as its listener; like back, leaving for
		// AboutActivity finishes this screen.
		if (view == aboutButton)
		{
			Intent i = new Intent(this, AboutActivity.class);
			startActivity(i);
			finish();
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		alertContainer = findViewById(R.id.containerAlert);
		alertText = findViewById(R.id.tvAlert);
		alertIcon = findViewById(R.id.ivAlert);
		aboutButton = findViewById(R.id.ibAbout);
		aboutButton.setOnClickListener(this);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Throws at once if no action bar is set, rather than failing on the following line.
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		filteredHelps.clear();
		RecyclerView rvHelp = findViewById(R.id.rvHelp);
		helpAdapter = new HelpAdapter();
		rvHelp.setAdapter(helpAdapter);
		rvHelp.setLayoutManager(new LinearLayoutManager(this));
		RecyclerView rvCategories = findViewById(R.id.rvCategories);
		categoryAdapter = new CategoryAdapter();
		rvCategories.setAdapter(categoryAdapter);
		rvCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		// A list left empty by an earlier load, for example one where every element was dropped,
		// leads to a new request.
		if (helps.size() <= 0)
		{
			loadRemoteHelp();
		} else
		{
			selectCategory(0);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}


	/**
	 * The raw adapter type needs a cast in onBindViewHolder; the typed createHolder and bindHolder
	 * do the actual work.
	 */
	public class HelpAdapter extends RecyclerView.Adapter
	{
		HelpAdapter()
		{
		}

		@NonNull
		public HelpViewHolder createHolder(@NonNull ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_help, parent, false);
			return new HelpViewHolder(view);
		}

		public void bindHolder(@NonNull HelpViewHolder holder, int position)
		{
			if (filteredHelps.size() > 0)
			{
				holder.bind(position);
			}
		}

		@Override
		public int getItemCount()
		{
			return filteredHelps.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
		{
			// Every holder comes from createHolder, so the cast holds.
			bindHolder((HelpViewHolder) holder, position);
		}


		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			return createHolder(parent, viewType);
		}


		class HelpViewHolder extends RecyclerView.ViewHolder
		{
			private TextView titleView, contentView;
			private TranslationEntry help;

			HelpViewHolder(View itemView)
			{
				super(itemView);
				contentView = itemView.findViewById(R.id.tvContent);
				titleView = itemView.findViewById(R.id.tvTitle);
			}

			private void bind(int position)
			{
				// position indexes filteredHelps; loaded entries never have empty text, so both
				// views are normally visible, and the checks hide a view only for other entries.
				help = filteredHelps.get(position);
				if (help.getTitle() != null && !help.getTitle().equals(""))
				{
					titleView.setText(help.getTitle());
					titleView.setVisibility(View.VISIBLE);
				} else
				{
					titleView.setVisibility(View.GONE);
				}
				if (help.getContent() != null && !help.getContent().equals(""))
				{
					contentView.setText(help.getContent());
					contentView.setVisibility(View.VISIBLE);
				} else
				{
					contentView.setVisibility(View.GONE);
				}
			}
		}
	}


	/**
	 * Lists every category, synthetic one included; a tap on a row calls selectCategory with that
	 * row's index.
	 */
	public class CategoryAdapter extends RecyclerView.Adapter
	{
		CategoryAdapter()
		{
		}

		@NonNull
		public CategoryViewHolder createHolder(@NonNull ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_help_category, parent, false);
			return new CategoryViewHolder(view);
		}

		public void bindHolder(@NonNull CategoryViewHolder holder, int position)
		{
			if (categories.size() > 0)
			{
				holder.bind(position);
			}
		}

		@Override
		public int getItemCount()
		{
			return categories.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
		{
			bindHolder((CategoryViewHolder) holder, position);
		}


		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			return createHolder(parent, viewType);
		}


		public class CategoryViewHolder extends RecyclerView.ViewHolder
		{
			private TextView titleView;
			private ReminderState category;

			CategoryViewHolder(View itemView)
			{
				super(itemView);
				titleView = itemView.findViewById(R.id.tvTitle);
				titleView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// getAdapterPosition can return RecyclerView.NO_POSITION (-1) during
						// layout changes; such a tap is let go.
						int position = getAdapterPosition();
						if (position != RecyclerView.NO_POSITION)
						{
							// Adapter positions equal indexes into categories because getItemCount
							// returns its size.
							selectCategory(position);
						}
					}
				});
			}

			private void bind(int position)
			{
				category = categories.get(position);
				if (category.getName() != null && !category.getName().equals(""))
				{
					titleView.setText(category.getName());
					titleView.setVisibility(View.VISIBLE);
				} else
				{
					titleView.setVisibility(View.GONE);
				}
				// Colours are set in both branches because recycled holders may still carry the
				// other state.
				if (category.isSelected())
				{
					titleView.setTextColor(ContextCompat.getColor(HelpActivity.this, R.color.help_category_color_selected));
					titleView.setBackgroundColor(ContextCompat.getColor(HelpActivity.this, R.color.help_category_bg_selected));
				} else
				{
					titleView.setTextColor(ContextCompat.getColor(HelpActivity.this, R.color.help_category_color));
					titleView.setBackgroundColor(ContextCompat.getColor(HelpActivity.this, R.color.help_category_bg));

				}
			}
		}
	}

	/**
	 * Runs doInBackground off the main thread and showResult on it; failed and cacheEntry carry
	 * the outcome between the two, since the String result is always null.
	 */
	private class LocalDbTask extends AsyncTask<String,Integer,String>
	{
		private boolean     failed = false;
		/**
		 * Filled in the background, handed to helps and categories by showResult on the main thread.
		 */
		private List<TranslationEntry> loadedHelps = new ArrayList<>();
		private List<ReminderState> loadedCategories = new ArrayList<>();
		private Cache       cache;
		private Cache.Entry cacheEntry;

		@Override
		protected String doInBackground(String... strings)
		{
			// Looks up the same URL that loadRemoteHelp requests, so it finds whatever Volley
			// cached for the current language.
			cache = MainApplication.getInstance().getRequestQueue().getCache();
			String lang = LocaleHelper.getSavedLanguage(HelpActivity.this);
			if (lang.equalsIgnoreCase("ar"))
			{
				cacheEntry = cache.get(AppConstants.helpArJsonUrl);
			} else
			{
				cacheEntry = cache.get(AppConstants.helpEnJsonUrl);
			}
			// With no cached entry nothing is parsed, and showResult reports the missing data.
			if (cacheEntry != null)
			{
				String content;
				try
				{
					// Parsing runs off the main thread into this task's own lists; the static
					// lists shown by the adapters change only in showResult, on the main thread.
					content = new String(cacheEntry.data, "UTF-8");
					JSONArray objResponseArr = new JSONArray(content);
					JSONObject obj;
					TranslationEntry entry;
					for (int i = 0; i < objResponseArr.length(); i++)
					{
						obj = (JSONObject) objResponseArr.get(i);
						entry = new TranslationEntry();
						entry.setTitle(obj.getString("title"));
						entry.setContent(obj.getString("content"));
						entry.setCategory(obj.getString("category"));
						// Same filter and duplicate check as the network path, so both produce the
						// same shape of data.
						if (entry.getContent() != null && entry.getTitle() != null && entry.getCategory() != null && !entry.getContent().equals("") && !entry.getTitle().equals("") && !entry.getCategory().equals(""))
						{
							loadedHelps.add(entry);
							boolean found = false;
							for (int j = 0; j < loadedCategories.size(); j++)
							{
								if (loadedCategories.get(j).getName().equals(entry.getCategory()))
								{
									found = true;
									break;
								}
							}
							if (!found)
							{
								ReminderState category = new ReminderState();
								category.setName(entry.getCategory());
								loadedCategories.add(category);
							}
						}
					}
				} catch (UnsupportedEncodingException | JSONException e)
				{
					// Partial results stay in this task's lists, which showResult drops when it
					// reports the failure.
					failed = true;
				}
			}
			return null;
		}
		@Override
		protected void onPreExecute()
		{
			showAlert(getString(R.string.warn_please_wait_local_db), 301);
		}

		@Override
		protected void onPostExecute(String records)
		{
			showResult(records);
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			updateProgress(values);
		}

		protected void showResult(String result)
		{
			// failed can only be set once an entry was found, so checking it first tells a bad
			// cache apart from none.
			if (failed)
			{
				showAlert(getString(R.string.error_in_use_old_db), 302);
			} else if (cacheEntry == null)
			{
				showAlert(getString(R.string.error_after_get_old_db), 302);
			} else
			{
				// The static lists are replaced by reference rather than refilled, so nothing
				// touches them off the main thread.
				helps = loadedHelps;
				categories = loadedCategories;
				// For example, a cached array whose elements all have an empty field leaves helps
				// empty, shows the 300 banner with the generic icon, and adds no synthetic
				// category.
				if (helps.size() > 0)
				{
					ReminderState newCategory = new ReminderState();
					newCategory.setName(getString(R.string.new_category));
					categories.add(0, newCategory);
					selectCategory(0);
					// The toast tells the user the rows come from the cached copy, not a fresh
					// download.
					Toast.makeText(HelpActivity.this,
						getString(R.string.warn_use_old_db),
						Toast.LENGTH_SHORT).show();
				} else
				{
					showAlert(getString(R.string.error_db_empty), 300);
				}
			}
		}

		private void updateProgress(Integer... values)
		{
		}
	}

}
