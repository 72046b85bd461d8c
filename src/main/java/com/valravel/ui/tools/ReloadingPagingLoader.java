/*
 * Fills a shared model list page by page for an adapter. load fetches the current page through the
 * subclass's loadPage, drops models already in the list and runs the property loaders for the
 * remaining models, keeping them aside. A later notifyLoaded adds the kept models, advances the
 * page and refreshes the adapter, so the two calls are meant to alternate. reset returns to page 1
 * and empties the list.
 */
package com.valravel.ui.tools;

import android.widget.BaseAdapter;

import com.valravel.ui.tools.ServiceHelper.IServiceExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ReloadingPagingLoader<DtoConcreteClass> implements IPagingDataLoader {
	/**
	 * Page numbers start at 1 and advance only in notifyLoaded.
	 */
	protected AtomicInteger page = new AtomicInteger();
	/**
	 * Size of the last fetched page before duplicates are dropped.
	 */
	private AtomicInteger lastPageLoadedCount = new AtomicInteger();
	/**
	 * The caller's list, changed in place by reset and notifyLoaded.
	 */
	private List<DtoConcreteClass> models;
	private List<DtoConcreteClass> loadedPageData = new ArrayList<DtoConcreteClass>();
	private BaseAdapter adapter;
	private ExecutorFactory[] executorFactories;
	private ListExecutorFactory[] listExecutorFactories;

	public ReloadingPagingLoader(List<DtoConcreteClass> models, ExecutorFactory[] executorFactories, ListExecutorFactory[] listExecutorFactories, BaseAdapter adapter, boolean doReset) {
		this.models = models;
		this.executorFactories = executorFactories;
		this.listExecutorFactories = listExecutorFactories;
		this.adapter = adapter;
		// With doReset false the existing models are kept and only the page is set to 1.
		if (doReset) {
			reset();
		} else {
			init();
		}
	}

	@Override
	public int getPage() {
		return page.get();
	}

	public ReloadingPagingLoader(List<DtoConcreteClass> models, ExecutorFactory[] executorFactories, ListExecutorFactory[] listExecutorFactories, BaseAdapter adapter) {
		this(models, executorFactories, listExecutorFactories, adapter, true);
	}

	protected void init() {
		page.set(1);
	}

	@Override
	public void reset() {
		init();
		models.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void load() {
		loadPageData();
	}

	/**
	 * Order matters: filter, then load properties, so the list gains models only after their
	 * properties are loaded. The models are added and the page is advanced in notifyLoaded, on the
	 * UI thread, as a list view needs its adapter's data changed there.
	 */
	private void loadPageData() {
		List<DtoConcreteClass> lastPageData = loadPage(page.get());
		List<DtoConcreteClass> newLastPageData = filterExistingModels(lastPageData);
		loadModelsProperties(newLastPageData);
		loadedPageData = newLastPageData;
	}

	private void loadModelsProperties(List<DtoConcreteClass> lastPageData) {
		// One slot per list factory, then one per model and property factory; e.g. 1 list factory,
		// 3 new models and 2 property factories give 1 + 3 * 2 = 7 executors.
		IServiceExecutor[] executors = new IServiceExecutor[listExecutorFactories.length + lastPageData.size() * executorFactories.length];
		for (int listExecutorFactoryIndex = 0; listExecutorFactoryIndex < listExecutorFactories.length; listExecutorFactoryIndex++) {
			executors[listExecutorFactoryIndex] = listExecutorFactories[listExecutorFactoryIndex].build(lastPageData);
		}
		for (int modelIndex = 0; modelIndex < lastPageData.size(); modelIndex++) {
			for (int propertyIndex = 0; propertyIndex < executorFactories.length; propertyIndex++) {
				// Model-major layout after the list executors; e.g. with 1 list factory and 2
				// property factories, model 2, property 1 lands at 1 + 2 * 2 + 1 = 6.
				executors[listExecutorFactories.length + executorFactories.length * modelIndex + propertyIndex] = executorFactories[propertyIndex].build(lastPageData, modelIndex);
			}
		}
		ConcurrentBarrierExecutor concurrentModelsLoader = new ConcurrentBarrierExecutor(executors);
		concurrentModelsLoader.execute();
	}

	abstract public List<DtoConcreteClass> loadPage(int page);

	public interface ExecutorFactory<DtoConcreteClass> {
		IServiceExecutor build(List<DtoConcreteClass> models, int modelIndex);	
	}
	public interface ListExecutorFactory<DtoConcreteClass> {
		IServiceExecutor build(List<DtoConcreteClass> models);	
	}

	private List<DtoConcreteClass> filterExistingModels(List<DtoConcreteClass> lastPageData) {
		lastPageLoadedCount.set(lastPageData.size());
		return getNewLastPageData(lastPageData);
	}

	private List<DtoConcreteClass> getNewLastPageData(List<DtoConcreteClass> lastPageData) {
		List<DtoConcreteClass> newLastPageData = new ArrayList<DtoConcreteClass>();
		for (int i = 0; i < lastPageData.size(); i++) {
			DtoConcreteClass eachModel = lastPageData.get(i);
			// Uses contains, so the models' equals decides what counts as already loaded.
			if (!models.contains(eachModel)) {
				newLastPageData.add(eachModel);
			}
		}
		return newLastPageData;
	}

	@Override
	public void notifyLoaded() {
		page.incrementAndGet();
		models.addAll(loadedPageData);
		// A fresh list is assigned rather than clearing the old one, since its elements now belong
		// to models.
		loadedPageData = new ArrayList<DtoConcreteClass>();
		adapter.notifyDataSetChanged();
	}
}
