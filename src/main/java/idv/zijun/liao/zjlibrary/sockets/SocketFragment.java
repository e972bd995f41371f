/*
 * Forwards each of the three output calls to the activity the fragment is attached to, which must
 * implement the listener. The listener exists only between onAttach and onDetach, so output may
 * only be called while the fragment is attached.
 */
package idv.zijun.liao.zjlibrary.sockets;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import idv.zijun.liao.zjlibrary.sockets.commands.Command;

/**
 * A fragment of a SocketActivity. Its output calls are handed on to the activity it is attached to.
 */
public class SocketFragment extends Fragment {
	private OnFragmentInteractionListener listener;

	public interface OnFragmentInteractionListener {
		void output(Command command, boolean readInputStream);

		void output(Command command);

		void output(String contents);
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// A host that does not implement the listener makes this cast throw ClassCastException
		// when the fragment attaches.
		listener = (OnFragmentInteractionListener) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public void output(Command command, boolean readInputStream) {
		listener.output(command, readInputStream);
	}

	public void output(Command command) {
		listener.output(command);
	}

	public void output(String contents) {
		listener.output(contents);
	}
}
