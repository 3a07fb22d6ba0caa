/*
 * Holds a value on one of two sides, Left or Right, told apart by instanceof checks, with fold
 * running the function matching the side.
 */
package app.common;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class Either<L, R> {
	public static final class Left<L, R> extends Either<L, R> {
		private L value;

		public Left(L value) {
			this.value = value;
		}

		public L getValue() {
			return value;
		}
	}

	public static final class Right<L, R> extends Either<L, R> {
		private R value;

		public Right(R value) {
			this.value = value;
		}

		public R getValue() {
			return value;
		}
	}

	public boolean isRight() {
		return this instanceof Right;
	}

	public boolean isLeft() {
		return this instanceof Left;
	}

	// applies fa to a Left value or fb to a Right value
	public Object fold(@NotNull Function1<L, Object> fa, @NotNull Function1<R, Object> fb) {
		if (isLeft()) {
			return fa.invoke(((Left<L, R>) this).getValue());
		} else if (isRight()) {
			return fb.invoke(((Right<L, R>) this).getValue());
		} else {
			// Either is not abstract, so a bare instance is neither Left nor Right and folds to
			// null.
			return null;
		}
	}
}
