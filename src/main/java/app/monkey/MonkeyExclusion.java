package app.monkey;

/**
 * 声明页面在 monkey 测试时的行为
 */
public interface MonkeyExclusion {

    /**
     * @return true 则该主页在 monkey 的时候，能被关闭
     */
    default boolean closeInMonkey() {
        return false;
    }

    /**
     * Defaults to false, like closeInMonkey. Implementers override to opt in.
     */
    default boolean excludeReceiver() {
        return false;
    }
}
