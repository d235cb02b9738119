// Stands in for a one-value holder shared between a callback and its owner.
package holders

class Box(@JvmField var value: Any?)
