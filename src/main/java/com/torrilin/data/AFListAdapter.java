/*
 * getView reuses a row view only when it is already of the cell class; otherwise it builds one by
 * reflection, then rebinds it to the item at that position along with the shared listener. Count
 * and items are read straight from the held list.
 */
package com.torrilin.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torrilin.data.AFCellView.OnCellInnerViewClickListener;
import com.torrilin.network.AFData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of AFData, one cell of the given AFCellView class per row (the class needs a public
 * (Context) constructor). setList keeps the caller's list itself: a caller that changes it later calls
 * notifyDataSetChanged.
 */
public class AFListAdapter extends BaseAdapter
{
	private Context context;
	private Class<? extends AFCellView> cellClass;
	private OnCellInnerViewClickListener listener;
	/**
	 * Starts empty, so the count is 0 before setList.
	 */
	private List<AFData> list = new ArrayList<AFData>();

	public AFListAdapter(Context context, Class<? extends AFCellView> cellClass)
	{
		this(context, cellClass, null);
	}

	public AFListAdapter(Context context, Class<? extends AFCellView> cellClass, OnCellInnerViewClickListener listener)
	{
		this.context = context;
		this.cellClass = cellClass;
		this.listener = listener;
	}

	public void setList(List<AFData> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends to whatever list is held, which after setList is the caller's list, so that list
	 * must accept additions.
	 */
	public void addAll(List<? extends AFData> datas)
	{
		list.addAll(datas);
		notifyDataSetChanged();
	}

	public int getPosition(AFData data)
	{
		// AFData does not override equals, so this finds only the same object, and returns -1 when
		// it is absent.
		return list.indexOf(data);
	}

	public int getCount()
	{
		return list.size();
	}

	public AFData getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		// The id is the position, so it changes when items shift.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		AFCellView cell;
		// isInstance is false for null, so the first rows are always built.
		if (cellClass.isInstance(convertView))
		{
			cell = (AFCellView) convertView;
		}
		else
		{
			try
			{
				cell = cellClass.getConstructor(Context.class).newInstance(context);
			}
			catch (ReflectiveOperationException e)
			{
				// A missing constructor or a failing one becomes an unchecked exception while the
				// list draws.
				throw new RuntimeException("cannot create " + cellClass.getName(), e);
			}
		}
		// Every row is rebound, so a reused cell must reset all of its state in update.
		cell.update(list.get(position), listener);
		return cell;
	}
}
