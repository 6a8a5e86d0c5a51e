package valmero;

import kotlin.Metadata;

@Metadata(d1 = {"\u0000\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\bf\u0018\u00002\u00020\u0001:\u0001\u0002¨\u0006\u0003"}, d2 = {"Le4/g;", "Le4/a;", "a", "kotlin-stdlib"}, k = 1, mv = {1, 8, 0})
public interface Wrapper extends Base {

    @Metadata(d1 = {"\u0000\n\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\bf\u0018\u00002\u00020\u0001¨\u0006\u0002"}, d2 = {"Le4/g$a;", "Le4/a;", "kotlin-stdlib"}, k = 1, mv = {1, 8, 0})
    interface Nested extends Base {
    }
}
