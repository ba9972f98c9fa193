/*
 * Lists three baby-related items, and tapping one replaces the R.id.fragment container with the
 * matching screen while keeping this list on the back stack.
 */
package net.bralenex.namaeAndroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * 赤ちゃん情報: the screens about the coming baby.
 */
public class InfoTopFragment extends ScreenFragment {

    @Override
    String title() {
        return "赤ちゃん情報";
    }

    /**
     * The order here must match the position mapping in onItemClick: 0 counter, 1 memo, 2 time
     * capsule.
     */
    private static final String[] ITEMS = {"出産あと何日？", "赤ちゃんメモ", "タイムカプセル"};

    public InfoTopFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.other, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.other_cell, R.id.col1, ITEMS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 gives the counter and 1 gives the memo; any other position, here only
                // 2, gives the time capsule.
                Fragment fragment = position == 0 ? new InfoBabyCounterFragment()
                        : position == 1 ? new NamaeMemoFragment() : new TimeCapsuleFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // The tag is the class's simple name, for example "TimeCapsuleFragment".
                fragmentTransaction.replace(R.id.fragment, fragment, fragment.getClass().getSimpleName());
                // With the transaction on the back stack, Back returns to this list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return view;
    }
}
