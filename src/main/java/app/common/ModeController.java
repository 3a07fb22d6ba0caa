/*
 * Adapter that shows at most one loading item: none in the MESSAGE state and one otherwise. That
 * item's status lives in a LoadingItem the adapter holds.
 */
package app.common;

public class ModeController<T> extends ListAdapterBase<T> {
	/**
	 * 消息
	 */
	public static final int MESSAGE = 1;
	/**
	 * 加载中
	 */
	public static final int LOADING = 2;
	/**
	 * 加载完成
	 */
	public static final int LOAD_COMPLETED = 3;
	/**
	 * 加载失败
	 */
	public static final int LOAD_ERROR = 4;

	private int state = MESSAGE;
	private LoadingItem controller = new LoadingItem();

	public ModeController(BaseViewModel2<T> viewModel) {
		super(viewModel);
	}

	@Override
	public int getItemViewType(int position) {
		return 2;
	}

	@Override
	public int getItemCount() {
		return state == MESSAGE ? 0 : 1;
	}

	/**
	 * Hands out the single LoadingItem for any viewType. Returns null, after printing the error,
	 * if clazz cannot hold it.
	 */
	@SuppressWarnings( {"unchecked"})
	@Override
	public <VM extends ItemViewModel> VM getViewModel(Class<VM> clazz, int viewType) {
		try {
			return clazz.cast(controller);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setState(int state) {
		int oldState = this.state;
		// The item is inserted or removed only when crossing into or out of MESSAGE. A move
		// between the other states only sets the status value to 1, 2 or 3.
		if (oldState != state) {
			this.state = state;
			if (oldState == MESSAGE) {
				notifyItemRangeInserted(0, 1);
			} else {
				if (state == MESSAGE) {
					notifyItemRangeRemoved(0, 1);
				}
			}
			if (state == LOADING) {
				this.controller.loading.set(1);
			} else if (state == LOAD_COMPLETED) {
				this.controller.loading.set(2);
			} else if (state == LOAD_ERROR) {
				this.controller.loading.set(3);
			}

		}
	}

}
