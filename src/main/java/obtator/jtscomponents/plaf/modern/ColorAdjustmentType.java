package obtator.jtscomponents.plaf.modern;

public enum ColorAdjustmentType {
	COLOR,
	OPACITY
}
