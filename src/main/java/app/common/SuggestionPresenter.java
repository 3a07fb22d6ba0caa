/*
 * Turns typed text into suggestion lists. submitQuery pushes each string into a subject, and the
 * chain built in the constructor waits for 200 ms of quiet, drops repeats and empty text, and
 * fetches suggestions on an IO thread. switchMap keeps only the newest request, so a result for
 * older text is dropped once newer text arrives. Results arrive on the main thread wrapped in an
 * Either: failures are ignored and non-empty lists go to the attached view. clear disposes the
 * chain, after which submitted text is no longer fetched.
 */
package app.common;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.search.bean.SuggestionBean;
import com.bilibili.okretro.BiliApiParseException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

import retrofit2.HttpException;

public class SuggestionPresenter extends SuggestionContract.SuggestionPresenterBase
{
    private PublishSubject<String> queryRelay = PublishSubject.create();
    private Disposable subscription;

    public SuggestionPresenter()
    {
        final SuggestionPresenter presenter = this;

        // Example: typing "a" and then "ab" within 200 ms emits only "ab"; if "ab" settles again
        // after a pause, distinctUntilChanged drops it, so no second request is made.
        subscription = queryRelay
                .debounce(200L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .filter((Predicate<String>) SuggestionPresenter::isNotEmpty)
                .switchMap(s -> presenter.searchSuggestions(s).subscribeOn(Schedulers.io()))
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createResultConsumer());
    }

    private static boolean isNotEmpty(String s) throws Exception
    {
        return s.length() > 0;
    }

    public void submitQuery(String query)
    {
        queryRelay.onNext(query);
    }

    @Override
    public void clear()
    {
        super.clear();
        cancelSubscription();
    }

    private void cancelSubscription()
    {
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();
    }

    private Observable<Either<Throwable, List<SuggestionBean>>> searchSuggestions(String query)
    {
        final SuggestionPresenter presenter = this;
        // Each call builds a cold observable, so the fetch runs only when switchMap subscribes to
        // it.
        return Observable.create(emitter -> presenter.fetchSuggestions(query, emitter));
    }

    private void fetchSuggestions(String query, ObservableEmitter<Either<Throwable, List<SuggestionBean>>>
            emitter)
            throws Exception
    {
        try
        {
            Either<Throwable, List<SuggestionBean>> result = querySuggestions(query);
            // The result is emitted only while the chain is still live, so nothing is delivered
            // after clear.
            if(subscription != null && !subscription.isDisposed())
                emitter.onNext(result);
        }
        catch (Exception e)
        {
            // Exceptions become Left values instead of errors, so the chain does not terminate and
            // later queries are still fetched.
            if (subscription != null && !subscription.isDisposed())
                emitter.onNext(new Either.Left<>(e));
        }
    }

    private Either<Throwable, List<SuggestionBean>> querySuggestions(String query) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return new Either.Right<>(SearchRequests.searchSuggestions(query));
    }

    private Consumer<Either<Throwable, List<SuggestionBean>>> createResultConsumer()
    {
        final SuggestionPresenter presenter = this;
        return result -> presenter.handleResult(result);
    }

    private void handleResult(Either<Throwable, List<SuggestionBean>> result) throws Exception
    {
        // A result that arrives when getValue() is null or cancelled is dropped.
        if (getValue() == null || getValue().isCancelled())
            return;

        SuggestionPresenter presenter = this;
        result.fold(
                (Function1<Throwable, Object>) SuggestionPresenter::ignoreError,
                (Function1<List<SuggestionBean>, Object>) presenter::showSuggestions
        );
    }

    private Object showSuggestions(List<SuggestionBean> suggestions)
    {
        // A null or empty list leaves the view's current suggestions unchanged.
        if (suggestions != null && !suggestions.isEmpty())
            getValue().onSuggestionsLoaded(suggestions);

        return null;
    }


    /**
     * Errors produce no change in the view.
     */
    private static Object ignoreError(Throwable e) {
        return null;
    }
}
